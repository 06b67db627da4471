/*
 * Lists events as rows with a calendar badge, address, name and the event's ranges joined by
 * commas. Rows are recycled from convertView, so each bind resets colours, icon and label
 * visibility before applying the event's values.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.model.Eventos;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventosAdapter extends BaseAdapter {
	List<Eventos> data;
	LayoutInflater inflater;

	public EventosAdapter(Context ctx, List<Eventos> data) {
		this.data = data;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Eventos getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the event object's hashCode.
		return data.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.eventos_row, null);
		}

		ImageView ivDt = (ImageView) view.findViewById(R.id.dtEvento);
		TextView tvDia = (TextView) view.findViewById(R.id.dtDia);
		TextView tvMes = (TextView) view.findViewById(R.id.dtMes);
		TextView evLocal = (TextView) view.findViewById(R.id.evLocal);
		TextView evNome = (TextView) view.findViewById(R.id.evNome);
		TextView evInformacoes = (TextView) view.findViewById(R.id.evInformacoes);

		Eventos evento = getItem(position);

		int icEvento = view.getContext().getResources()
				.getIdentifier("evento_branco", "drawable", view.getContext().getPackageName());

		// Text is reset to black on every bind because a recycled row may still carry the white
		// text of a participant event.
		tvDia.setTextColor(Color.BLACK);
		tvMes.setTextColor(Color.BLACK);

		// isParticipante returns an object that may be null; only an explicit true switches to the
		// orange badge with white text.
		if (evento.isParticipante() != null) {
			if (evento.isParticipante()){
				icEvento = view.getContext().getResources()
						.getIdentifier("evento_laranja", "drawable", view.getContext().getPackageName());
				tvDia.setTextColor(Color.WHITE);
				tvMes.setTextColor(Color.WHITE);
			}
		}

		ivDt.setImageDrawable(view.getResources().getDrawable(icEvento));

		// The date string is split as year-month-day followed by "T" and a time part. Only year,
		// month (minus 1, as Calendar months start at 0) and day are set, and the other fields
		// keep the current time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(evento.getDataEvento().split("-")[0].toString()));
		cal.set(Calendar.MONTH, Integer.parseInt(evento.getDataEvento().split("-")[1].toString()) - 1);
		cal.set(Calendar.DATE, Integer.parseInt(evento.getDataEvento().split("-")[2].split("T")[0].toString()));

		tvMes.setText(new SimpleDateFormat("MMM", Locale.getDefault()).format(cal.getTime()).toUpperCase());
		tvDia.setText(new SimpleDateFormat("dd", Locale.getDefault()).format(cal.getTime()).toUpperCase());

		String adress = evento.getStartAdress();

		// Addresses longer than 52 characters are cut to the first 49, trimmed and ended with
		// "...". A null or empty address hides the label with INVISIBLE, which keeps its space in
		// the row.
		if (adress != null && !adress.isEmpty()) {
			evLocal.setVisibility(View.VISIBLE);
			if (adress.length() > 52)
				evLocal.setText(adress.substring(0, 49).trim() + "...");
			else
				evLocal.setText(adress);
		} else {
			evLocal.setVisibility(View.INVISIBLE);
		}

		evNome.setText(evento.getNome());

		// Ranges are joined with ", "; a null array leaves empty text, which also clears a
		// recycled row.
		String range = "";
		if (evento.getRanges() != null) {
			for (int i = 0; i < evento.getRanges().length; i++) {
				if (i == 0) {
					range += evento.getRanges()[i];
				} else {
					range += ", " + evento.getRanges()[i];
				}
			}
		}
		evInformacoes.setText(range);

		return view;
	}
}
