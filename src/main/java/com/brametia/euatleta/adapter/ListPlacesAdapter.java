/*
 * Lists places with a pin icon, name and address. The icon is chosen from the modality given at
 * construction and the place's flags, and rows are recycled from convertView.
 */
package com.brametia.euatleta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.model.Places;

import java.util.List;

public class ListPlacesAdapter extends BaseAdapter {
	List<Places> data;
	LayoutInflater inflater;
	/**
	 * Used to build drawable names of the form "ic_" + modalidade + a pin suffix, for every row.
	 */
	String modalidade;

	public ListPlacesAdapter(Context ctx, List<Places> data, String modalidade) {
		this.data = data;
		inflater = LayoutInflater.from(ctx);
		this.modalidade = modalidade;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Places getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return data.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.places_row, null);
		}
		ImageView ivPlace = (ImageView) view.findViewById(R.id.ivPlace);
		TextView tvPlaceName = (TextView) view.findViewById(R.id.tvPlaceName);
		TextView tvPlaceAdress = (TextView) view.findViewById(R.id.tvPlaceAdress);

		Places place = getItem(position);

		// Later checks override earlier ones. The route pin is the default, a non-route place gets
		// the local pin, a suggested place overrides both, and an event overrides everything. A
		// place that is both suggested and an event therefore shows the event pin.
		int icCat = view.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinopercurso",
				"drawable", view.getContext().getPackageName());
		if (!place.isRoute()) {
			icCat = view.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinolocal",
					"drawable", view.getContext().getPackageName());
		}

		if(place.isSuggested()){
			icCat = view.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinosugerido",
					"drawable", view.getContext().getPackageName());
		}

		if(place.isEvent()){
			icCat = view.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinoevento",
					"drawable", view.getContext().getPackageName());
		}


		ivPlace.setImageDrawable(view.getResources().getDrawable(icCat));

		tvPlaceName.setText(place.getName());
		tvPlaceAdress.setText(place.getAddress());

		return view;
	}
}
