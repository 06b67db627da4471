/*
 * Holds one month's diary totals as Gson fills them from the snake_case keys; the class has
 * getters only, so nothing changes the fields after parsing. A missing key leaves a number at 0
 * and modalities at null.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Month totals of the diary. Calories in 1/1000 kcal, duration in seconds, distance in meters,
 * weight and weight variance in grams.
 */
public class Aggregate {

	@SerializedName("activities_count")
	int activitiesCount;
	@SerializedName("total_calories")
	int totalCalories;
	@SerializedName("total_duration")
	int totalDuration;
	/**
	 * The only total kept as a double, so a fractional meter count survives parsing.
	 */
	@SerializedName("total_distance")
	double totalDistance;
	@SerializedName("weight_var")
	int weightVar;
	@SerializedName("weight")
	int weight;
	@SerializedName("modalities")
	String[] modalities;

	public int getActivitiesCount() {
		return activitiesCount;
	}

	public int getTotalCalories() {
		return totalCalories;
	}

	public int getTotalDuration() {
		return totalDuration;
	}

	public double getTotalDistance() {
		return totalDistance;
	}

	public int getWeightVar() {
		return weightVar;
	}

	public int getWeight() {
		return weight;
	}

	public String[] getModalities() {
		return modalities;
	}
}
