/*
 * Adds range to the inherited preference fields; the tasks copy it onto the matching catalogue
 * sport.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sports preference of the user, which also carries the chosen distance range.
 */
public class MySportsItem extends MyPrefItem {

	@SerializedName("range")
	String range;

	public String getRange() {
		return range;
	}
}
