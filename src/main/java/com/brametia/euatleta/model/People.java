/*
 * Single-field Gson holder, parsed as an element of a place's people list; a missing id key leaves
 * it null.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A person who has been at a place. id is the Facebook user id, used for the Graph picture URL.
 */
public class People {

	@SerializedName("id")
	String id;

	public String getId() {
		return id;
	}
}
