/*
 * Holds one weight entry mapped by Gson from the keys obj_id, weight, var, date and last_date,
 * with its current and previous dates. Both weight and var are whole ints, and the constructor
 * stores all five values as passed.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ChangeWeight {
	
	@SerializedName("obj_id")
	private String objId;
	@SerializedName("weight")
	private int weight;
	@SerializedName("var")
	private int var;
	@SerializedName("date")
	private Date date;
	@SerializedName("last_date")
	private Date lastDate;
			
	public ChangeWeight(String objId, int weight, int var, Date date,
			Date lastDate) {
		super();
		this.objId = objId;
		this.weight = weight;
		this.var = var;
		this.date = date;
		this.lastDate =lastDate;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getVar() {
		return var;
	}

	public void setVar(int var) {
		this.var = var;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}
	
	/**
	 * Returns only objId, so a null objId makes this return null rather than text.
	 */
	@Override
	public String toString() {
		return objId;
	}
}
