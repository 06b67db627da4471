/*
 * Sport preference on top of BasePrefItem: the constructor fills the inherited name, weight and
 * type plus its own id and range, while subtypes and objID stay null until set or read from JSON.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportsPrefItem extends BasePrefItem{

	@SerializedName("_id")
	String id;
	@SerializedName("subtypes")
	List<SubTypes> subtypes;
	String objID;
	String range;
	
	/*
	 * 
	 * Constructor
	 * 
	 */
	public SportsPrefItem(String id, String name, String weight,
			String range, String type) {
		super();
		this.id = id;
		this.type = type;
		this.name = name;
		this.weight = weight;
		this.range = range;
	}
	
	
	/*
	 * 
	 * Getters and Setters
	 * 
	 */
	
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjId() {
		return objID;
	}

	public void setObjId(String objID) {
		this.objID = objID;
	}

	public String getRange() {
		return range;
	}


	public void setRange(String range) {
		this.range = range;
	}


	public List<SubTypes> getSubtypes() {
		return subtypes;
	}

	public void setSubtypes(List<SubTypes> subtypes) {
		this.subtypes = subtypes;
	}

	@Override
	public String toString() {
		return "SportsPrefItem [id=" + id + ", range=" + range + ", name="
				+ name + ", weight=" + weight + ", type=" + type + ", objID ="
				+ objID + "]";
	}

	@Override
	public int hashCode() {
		// The hash depends on id alone: 31 * 1 + id.hashCode(), or 31 when id is null, so items
		// with the same id hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	
}
