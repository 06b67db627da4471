/*
 * Describes an event from JSON: name, sport, date, range list, price, link, participant total,
 * participants' Facebook ids, highlight image, a route, a record holder and a start address. Every
 * scalar except the participation flag is a String, so dates, prices and counts stay as text and
 * callers must parse them. Fields are package-private, so classes in this package can reach them
 * without the accessors. Two getter pairs and two setter pairs touch the same fields, so either
 * name of a pair gives the same result.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Eventos {


	@SerializedName("_id")
    String evId;
	@SerializedName("name")
	String nome;
	/**
	 * Boxed Boolean: null when the key is absent, and unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	@SerializedName("is_participant")
	Boolean isParticipante;
	@SerializedName("sport")
	String esporte;
	@SerializedName("date")
	String dataEvento;
	/**
	 * Range strings straight from JSON; null when the key is absent.
	 */
	@SerializedName("ranges")
	String [] ranges;
	@SerializedName("route")
	Route route;
	@SerializedName("record_holder")
    RecordHolder recordHolder;
	@SerializedName("price")
    String price;
	@SerializedName("link")
    String link;
	@SerializedName("total_participants")
    String totalParticipants;
	@SerializedName("participants_fb_ids")
    String []participantes;
	@SerializedName("highlights_image")
    String imagemEvento;
	@SerializedName("start_address")
	String startAdress;

	/*
	 * 
	 * GETS and SETS
	 * 
	 */
    
	public Boolean getIsParticipante() {
		return isParticipante;
	}
	public void setIsParticipante(Boolean isParticipante) {
		this.isParticipante = isParticipante;
	}
	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public String getEvId() {
		return evId;
	}

	public void setEvId(String evId) {
		this.evId = evId;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * Returns the same field as getIsParticipante, and setParticipante writes the same field as
	 * setIsParticipante.
	 */
	public Boolean isParticipante() {
		return isParticipante;
	}

	public void setParticipante(Boolean isParticipante) {
		this.isParticipante = isParticipante;
	}


	public String getEsporte() {
		return esporte;
	}

	public void setEsporte(String esporte) {
		this.esporte = esporte;
	}

	public String getDataEvento() {
		return dataEvento;
	}

	public void setDataEvento(String dataEvento) {
		this.dataEvento = dataEvento;
	}

	public String[] getRanges() {
		return ranges;
	}

	public void setRanges(String[] ranges) {
		this.ranges = ranges;
	}
	public String[] getParticipantes() {
		return participantes;
	}

	/**
	 * Does the same as setParticipantes below; both keep the given array reference without
	 * copying.
	 */
	public void setparticipantes(String[] participantes) {
		this.participantes = participantes;
	}
	
	public RecordHolder getRecordHolder() {
		return recordHolder;
	}

	public void setRecordHolder(RecordHolder recordHolder) {
		this.recordHolder = recordHolder;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTotalParticipants() {
		return totalParticipants;
	}

	public void setTotalParticipants(String totalParticipants) {
		this.totalParticipants = totalParticipants;
	}

	public String getImagemEvento() {
		return imagemEvento;
	}

	public void setImagemEvento(String imagemEvento) {
		this.imagemEvento = imagemEvento;
	}
	public void setParticipantes(String[] participantes) {
		this.participantes = participantes;
	}

	public String getStartAdress() {
		return startAdress;
	}

	public void setStartAdress(String startAdress) {
		this.startAdress = startAdress;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each array element by element, or null for a missing one;
		// startAdress is left out of the text.
		return "Eventos [evId=" + evId + ", nome=" + nome + ", isParticipante="
				+ isParticipante + ", esporte=" + esporte + ", dataEvento="
				+ dataEvento + ", ranges=" + Arrays.toString(ranges)
				+ ", route=" + route + ", recordHolder=" + recordHolder
				+ ", price=" + price + ", link=" + link + ", totalParticipants="
				+ totalParticipants + ", participantes="
				+ Arrays.toString(participantes) + ", imagemEvento="
				+ imagemEvento + "]";
	}
}
