/*
 * Carries one assistant card, either parsed by Gson from a suggestions item or built in the app
 * through the constructor. The constructor sets the six fields a system card needs and leaves the
 * event fields, noticia, idObjeto and locked at their defaults (null or false).
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A card of the assistant. tipo picks the card layout; the event fields are filled for the
 * event cards only. icone is a drawable id set in the app, never read from JSON.
 */
public class AssistenteItem {

	@SerializedName("tipo")
	String tipo;
	@SerializedName("titulo")
	String titulo;
	@SerializedName("mensagem")
	String mensagem;
	@SerializedName("modalidade")
	Modalidade modalidade;
	@SerializedName("thumb")
	String thumb;
	/**
	 * Being transient, Gson neither reads nor writes it, so a parsed card holds 0 until setIcone
	 * is called, as AssistenteCards does for every server card.
	 */
	transient int icone;
	@SerializedName("noticia")
	News noticia;
	/**
	 * Unlike most fields it has a setter, so it can also be filled on cards made by the
	 * constructor.
	 */
	@SerializedName("id_objeto")
	String idObjeto;
	/**
	 * Locked cards cannot be swiped away.
	 */
	@SerializedName("locked")
	boolean locked;
	@SerializedName("nome_evento")
	String nomeEvento;
	@SerializedName("data_evento")
	String dataEvento;
	@SerializedName("sport")
	String sport;
	@SerializedName("id_evento")
	String idEvento;
	@SerializedName("ranges")
	String[] ranges;
	@SerializedName("event_date")
	String eventDate;

	public AssistenteItem(String tipo, String titulo, String mensagem, Modalidade modalidade,
			String thumb, int icone) {
		this.tipo = tipo;
		this.titulo = titulo;
		this.mensagem = mensagem;
		this.modalidade = modalidade;
		this.thumb = thumb;
		this.icone = icone;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public Modalidade getModalidade() {
		return modalidade;
	}

	public String getThumb() {
		return thumb;
	}

	public int getIcone() {
		return icone;
	}

	public void setIcone(int icone) {
		this.icone = icone;
	}

	public News getNoticia() {
		return noticia;
	}

	public String getIdObjeto() {
		return idObjeto;
	}

	public void setIdObjeto(String idObjeto) {
		this.idObjeto = idObjeto;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getNomeEvento() {
		return nomeEvento;
	}

	public String getDataEvento() {
		return dataEvento;
	}

	public String getSport() {
		return sport;
	}

	public String getIdEvento() {
		return idEvento;
	}

	public String[] getRanges() {
		return ranges;
	}

	public String getEventDate() {
		return eventDate;
	}
}
