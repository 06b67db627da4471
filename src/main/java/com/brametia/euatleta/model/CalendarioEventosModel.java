/*
 * One month of the events calendar as Gson parses it, with read-only getters. Because data has no
 * zero padding, "yyyy-9" sorts after "yyyy-10" as text, so the text order of data is not month
 * order.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One month of the events calendar. data is "yyyy-M" (month without zero padding), modalidades
 * the sport keys with events that month and joinedEvento whether the user joined one of them.
 */
public class CalendarioEventosModel {

	@SerializedName("data")
	String data;
	@SerializedName("modalidades")
	List<String> modalidades;
	@SerializedName("eventos")
	List<Eventos> eventos;
	@SerializedName("joined_evento")
	boolean joinedEvento;

	public String getData() {
		return data;
	}

	public List<String> getModalidades() {
		return modalidades;
	}

	public List<Eventos> getEventos() {
		return eventos;
	}

	public boolean getJoinedEvento() {
		return joinedEvento;
	}
}
