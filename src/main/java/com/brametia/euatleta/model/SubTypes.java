/*
 * A sport subtype with a name and two descriptions: descriptionPT from the key description_pt and
 * descrition from description; the constructor and setters store values as given.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

public class SubTypes {
	
	@SerializedName("name")
	String name;
	/**
	 * Read from description_pt; the other description field reads the plain description key.
	 */
	@SerializedName("description_pt")
	String descriptionPT;
	@SerializedName("description")
	String descrition;
	
	
	public SubTypes(String name, String descriptionPT, String descrition) {
		super();
		this.name = name;
		this.descriptionPT = descriptionPT;
		this.descrition = descrition;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescriptionPT() {
		return descriptionPT;
	}
	public void setDescriptionPT(String descriptionPT) {
		this.descriptionPT = descriptionPT;
	}
	public String getDescrition() {
		return descrition;
	}
	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

}
