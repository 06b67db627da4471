/*
 * A sport key and display name, filled by Gson or by the constructor for cards made in the app;
 * only tipo has a getter.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sport of an assistant card. tipo is the sport key, e.g. "running".
 */
public class Modalidade {

	@SerializedName("tipo")
	String tipo;
	@SerializedName("nome")
	String nome;

	public Modalidade(String tipo, String nome) {
		this.tipo = tipo;
		this.nome = nome;
	}

	public String getTipo() {
		return tipo;
	}
}
