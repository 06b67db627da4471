/*
 * Describes a place or event pin, filled either by Gson from the places and events lists or
 * through the all-fields constructor. Locais reuses this type for events by setting isEvent after
 * parsing, and setUuid and setType change identity and sport key afterwards. The pin position is
 * not a field of its own but is read from routes, so a place whose routes list is null or empty
 * has no first point.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A place on the map: a route, a local spot, a suggestion or an event. type is the sport key.
 * Its pin sits on the first point of the first route.
 */
public class Places {

	/**
	 * Gson keeps the primitive default when a key is absent, so a missing is_route means false;
	 * the same holds for isSuggested and isEvent.
	 */
	@SerializedName("is_route")
	boolean isRoute;
	@SerializedName("uuid")
	String uuid;
	@SerializedName("name")
	String name;
	@SerializedName("address")
	String address;
	@SerializedName("type")
	String type;
	@SerializedName("link")
	String link;
	@SerializedName("thumb")
	String thumb;
	@SerializedName("description")
	String description;
	@SerializedName("is_suggested")
	boolean isSuggested;
	@SerializedName("routes")
	List<Routes> routes;
	@SerializedName("people")
	List<People> people;
	@SerializedName("sports")
	String[] sports;
	@SerializedName("is_event")
	boolean isEvent;
	/**
	 * Null when the key is missing. getElevation hands back this array itself, so changes made to
	 * the result reach this place.
	 */
	@SerializedName("elevation")
	double[] elevation;
	/**
	 * A boxed Double, unlike the primitive fields, so an absent distance stays null and can be
	 * told apart from 0.
	 */
	@SerializedName("distance")
	Double distance;
	@SerializedName("foursquare_id")
	String foursquareId;
	@SerializedName("owner_id")
	String ownerId;

	public Places(boolean isRoute, String uuid, String name, String address, String type,
			String link, String thumb, String description, boolean isSuggested, List<Routes> routes,
			List<People> people, String[] sports, boolean isEvent, double[] elevation,
			Double distance, String foursquareId, String ownerId) {
		this.isRoute = isRoute;
		this.uuid = uuid;
		this.name = name;
		this.address = address;
		this.type = type;
		this.link = link;
		this.thumb = thumb;
		this.description = description;
		this.isSuggested = isSuggested;
		this.routes = routes;
		this.people = people;
		this.sports = sports;
		this.isEvent = isEvent;
		this.elevation = elevation;
		this.distance = distance;
		this.foursquareId = foursquareId;
		this.ownerId = ownerId;
	}

	public boolean isRoute() {
		return isRoute;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public boolean isSuggested() {
		return isSuggested;
	}

	public List<Routes> getRoutes() {
		return routes;
	}

	public List<People> getPeople() {
		return people;
	}

	public String[] getSports() {
		return sports;
	}

	public boolean isEvent() {
		return isEvent;
	}

	public void setIsEvent(boolean isEvent) {
		this.isEvent = isEvent;
	}

	public double[] getElevation() {
		return elevation;
	}
}
