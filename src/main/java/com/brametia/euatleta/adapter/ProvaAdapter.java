/*
 * Binds a list of Eventos to list rows, one row per event, showing a day and month badge, the
 * event name and its ranges. getView reuses a recycled row when one is given and otherwise
 * inflates eventos_row. It then picks the badge drawable and text colour from the event's
 * participation flag. Finally it parses the event date string to fill the day and month fields.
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

public class ProvaAdapter extends BaseAdapter{

    List<Eventos> data;
    LayoutInflater inflater;
    View view;
    Context contexto;


    public ProvaAdapter(Context ctx, List<Eventos> data){
        this.data = data;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Eventos getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the event's hashCode, so events with equal hash codes share an id.
        return this.data.get(i).hashCode();
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        // Keeps the recycled row when one is passed in; only a null convert view causes inflation.
        view = v;
        if(v == null){
            view = inflater.inflate(R.layout.eventos_row,null);
        }

        contexto = view.getContext();

        view.findViewById(R.id.linearProva).setBackgroundColor(Color.parseColor("#EFEFEF"));
        ImageView ivDt = (ImageView)view.findViewById(R.id.dtEvento);
        TextView tvDia = (TextView) view.findViewById(R.id.dtDia);
        TextView tvMes = (TextView) view.findViewById(R.id.dtMes);
        TextView evLocal = (TextView)view.findViewById(R.id.evLocal);
        TextView evNome = (TextView)view.findViewById(R.id.evNome);
        TextView evInformacoes = (TextView)view.findViewById(R.id.evInformacoes);

        Eventos evento = getItem(i);

        // Defaults to the white badge with black text; both are replaced below for events the user
        // takes part in.
        int icEvento = view.getContext().getResources().getIdentifier("evento_branco","drawable",view.getContext().getPackageName());
        tvDia.setTextColor(Color.BLACK);
        tvMes.setTextColor(Color.BLACK);

        // The null check comes first so the Boolean is never unboxed when null; a null value
        // counts as not participating.
        if(evento.isParticipante() != null && evento.isParticipante()){
            icEvento = view.getContext().getResources().getIdentifier("evento_laranja","drawable",view.getContext().getPackageName());
            tvDia.setTextColor(Color.WHITE);
            tvMes.setTextColor(Color.WHITE);
        }

        ivDt.setImageDrawable(view.getResources().getDrawable(icEvento));

        Calendar cal = Calendar.getInstance();
        // Reads getDataEvento as year-month-day with an optional T time suffix. For example,
        // 2016-05-21T10:00 gives year 2016, MONTH 4 (Calendar months start at 0) and date 21,
        // while the time of day keeps the current value.
        cal.set(Calendar.YEAR, Integer.parseInt(evento.getDataEvento().split("-")[0].toString()));
        cal.set(Calendar.MONTH, Integer.parseInt(evento.getDataEvento().split("-")[1].toString())-1);
        cal.set(Calendar.DATE, Integer.parseInt(evento.getDataEvento().split("-")[2].split("T")[0].toString()));


        // The month abbreviation and the day are formatted in the default locale and then
        // uppercased, giving for example MAY and 21.
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        tvMes.setText(month_date.format(cal.getTime()).toUpperCase());
        SimpleDateFormat dt_date = new SimpleDateFormat("dd");
        tvDia.setText(dt_date.format(cal.getTime()).toUpperCase());
        evLocal.setText("Rio de Janeiro, RJ");
        evNome.setText(evento.getNome());
        String range = "";
        // Ranges are joined with a comma and space, so [5km, 10km] becomes "5km, 10km". Null
        // ranges leave the text empty.
        if(evento.getRanges() != null){
            for(int x=0;x<evento.getRanges().length;x++){
                if(x==0){
                    range += evento.getRanges()[x];
                }else{
                    range += ", "+evento.getRanges()[x];
                }

            }
        }
        evInformacoes.setText(range);

        return view;
    }
}
