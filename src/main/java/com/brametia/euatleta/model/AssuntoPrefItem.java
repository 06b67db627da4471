/*
 * Pairs a catalogue section with the user's preference for it. Gson fills id, while objID, which
 * has no annotation, is set by the preference tasks through setObjId after a match.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A section of the catalogue (type "section"). id is the catalogue id; objID is the id of the
 * user's own preference for it, used by the PUT and DELETE calls.
 */
public class AssuntoPrefItem extends BasePrefItem {

	@SerializedName("_id")
	String id;
	String objID;

	public String getId() {
		return id;
	}

	public String getObjId() {
		return objID;
	}

	public void setObjId(String objID) {
		this.objID = objID;
	}
}
