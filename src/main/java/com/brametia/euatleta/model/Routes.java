/*
 * Describes a stored route: distance, the activity it came from, a name, its points as one String,
 * a Foursquare id, an AdressComp address, a type and an owner id. Unlike Route, the address comes
 * from the key address, and the fields are package-private so classes in this package can reach
 * them directly. Accessors do nothing beyond reading and writing each field.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

public class Routes {
	
	/**
	 * A double, so JSON and setDistance keep fractions, while the constructor only takes whole
	 * numbers.
	 */
	@SerializedName("distance")
    double distance;
	@SerializedName("activity_id")
    String activityId;
	@SerializedName("name")
    String name;
	@SerializedName("points")
    String points;
	@SerializedName("foursquare_id")
    String foursquareId;
	/**
	 * Same AdressComp type that Route reads from adress_comp, here read from the key address.
	 */
	@SerializedName("address")
    AdressComp address;
	@SerializedName("type")
    String type;
	@SerializedName("owner_id")
    String ownerId;



	/**
	 * The int distance widens to double, so 5000 is stored as 5000.0.
	 */
	public Routes(int distance, String activityId, String name, String points,
			String foursquareId, AdressComp address, String type, String ownerId) {
		super();
		this.distance = distance;
		this.activityId = activityId;
		this.name = name;
		this.points = points;
		this.foursquareId = foursquareId;
		this.address = address;
		this.type = type;
		this.ownerId = ownerId;
	}

	/**
	 * GETS and SETS
	 */
	
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getFoursquareId() {
		return foursquareId;
	}

	public void setFoursquareId(String foursquareId) {
		this.foursquareId = foursquareId;
	}

	public AdressComp getAddress() {
		return address;
	}

	public void setAddress(AdressComp address) {
		this.address = address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Override
	public String toString() {
		// Prints every field, with address shown through AdressComp's own toString.
		return "Routes [distance=" + distance + ", activityId=" + activityId
				+ ", name=" + name + ", points=" + points + ", foursquareId="
				+ foursquareId + ", address=" + address + ", type=" + type
				+ ", ownerId=" + ownerId + "]";
	}
}
