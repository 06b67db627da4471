/*
 * Common Gson-filled fields of sports and section catalogue items. The preference tasks reset
 * weight to "" and then copy the user's weight in when a preference matches.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields shared by the catalogue items (sports and sections) read from /prefs. weight is the
 * user's chosen intensity: null or "" when not chosen.
 */
public class BasePrefItem {

	@SerializedName("name")
	String name;
	@SerializedName("weight")
	String weight;
	@SerializedName("type")
	String type;
	@SerializedName("description")
	String description;
	@SerializedName("description_pt")
	String descriptionPt;

	public String getName() {
		return name;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionPt() {
		return descriptionPt;
	}
}
