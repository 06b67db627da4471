/*
 * Describes a route by its address text, a nested AdressComp from the key adress_comp and its
 * points kept as one undivided String; the constructor stores all three as given.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

public class Route {
	
	@SerializedName("adress")
	private String adress;
	
	@SerializedName("adress_comp")
	private AdressComp adress_comp;
	
	/**
	 * The whole points list arrives as a single String; no parsing into coordinates happens here.
	 */
	@SerializedName("points")
	private String points;

	
	
	public Route(String adress, AdressComp adress_comp, String points) {
		super();
		this.adress = adress;
		this.adress_comp = adress_comp;
		this.points = points;
	
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public AdressComp getAdress_comp() {
		return adress_comp;
	}

	public void setAdress_comp(AdressComp adress_comp) {
		this.adress_comp = adress_comp;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
	
	
	@Override
	public String toString() {
		// Leaves out adress_comp; only the address and the points string are printed.
		return "Route [adress=" + adress + ", points=" + points + "]";
	}

}
