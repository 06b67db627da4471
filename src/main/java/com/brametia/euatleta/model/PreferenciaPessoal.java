/*
 * Holds a user's sex, birthday text and height, keyed by a user id read from the JSON key id; the
 * constructor stores the four values as passed.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

public class PreferenciaPessoal {

	@SerializedName("id")
	private String userId;
	@SerializedName("sex")
	private String sexo;
	@SerializedName("birthday")
	private String dataAniversario;
	/**
	 * Primitive int, so a missing height reads as 0 rather than null, unlike the Integer height in
	 * PerfilItens.
	 */
	@SerializedName("height")
	private int altura;

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSexo() {
		return sexo;
	}
	public void setSexo(String sexo) {
		this.sexo = sexo;
	}
	public String getDataAniversario() {
		return dataAniversario;
	}
	public void setDataAniversario(String dataAniversario) {
		this.dataAniversario = dataAniversario;
	}
	public int getAltura() {
		return altura;
	}
	public void setAltura(int altura) {
		this.altura = altura;
	}
	public PreferenciaPessoal(String userId, String sexo,
			String dataAniversario, int altura) {
		super();
		this.userId = userId;
		this.sexo = sexo;
		this.dataAniversario = dataAniversario;
		this.altura = altura;
	}
	
	@Override
	public String toString() {
		// Prints all four fields, so a user with no height set shows altura=0.
		return "PreferenciaPessoal [userId=" + userId + ", sexo=" + sexo
				+ ", dataAniversario=" + dataAniversario + ", altura="
				+ altura + "]";
	}
	
}
