/*
 * Reads only _id and type of a catalogue item; Gson skips keys without a matching field, so the
 * rest of the item is dropped.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * One item of the /prefs catalogue, read only to file it by type ("section" or "sports").
 */
public class Categoria {

	@SerializedName("_id")
	String id;
	@SerializedName("type")
	String type;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
