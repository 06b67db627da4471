/*
 * Gson holder for a /me/prefs entry. The tasks match preferenceId against catalogue ids, then copy
 * id into the catalogue item's objId and weight into its weight.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's own preferences (/me/prefs). id is the preference's own id and preferenceId
 * the catalogue item it points to.
 */
public class MyPrefItem {

	@SerializedName("_id")
	String id;
	@SerializedName("preference_id")
	String preferenceId;
	@SerializedName("weight")
	String weight;

	public String getId() {
		return id;
	}

	public String getPreferenceId() {
		return preferenceId;
	}

	public String getWeight() {
		return weight;
	}
}
