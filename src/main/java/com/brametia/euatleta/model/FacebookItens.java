/*
 * A single-field Gson holder; id stays null when the key is missing.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds only the Facebook user id, used for the Graph picture URL.
 */
public class FacebookItens {

	@SerializedName("id")
	String id;

	public String getId() {
		return id;
	}
}
