/*
 * Gson fills days from its key; a missing key reads as 0 days.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A diary result of type "interval": the days without activity between two entries.
 */
public class Interval {

	@SerializedName("days")
	int days;

	public int getDays() {
		return days;
	}
}
