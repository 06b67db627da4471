/*
 * Activity subclass whose constructor fills the inherited fields directly and which adds its own
 * id, read from the JSON key uuid.
 */
package com.brametia.euatleta.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Diario extends AtividadeBase {

	@SerializedName("uuid")
	private String id;
	
	
	/**
	 * The long duration and int pace and calories widen into the inherited double fields; only id
	 * receives the id argument, the inherited uuid stays unset.
	 */
	public Diario(String id, Date date, String modalidade,
			String submodalidade, boolean outdor, ArrayList<LatLng> latLon,
			float distance, long duration,int pace, int calories) {
		this.id = id;
		this.date = date;
		this.modalidade = modalidade;
		this.submodalidade = submodalidade;
		this.outdor = outdor;
		this.latLon = latLon;
		this.distance = distance;
		this.duration = duration;
		this.pace = pace;
		this.calories = calories;
		
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns just id, which is null until set.
	 */
	@Override
	public String toString() {
		return id;
	}

	
}
