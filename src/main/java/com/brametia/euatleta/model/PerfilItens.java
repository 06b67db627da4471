/*
 * Holds a user profile from JSON: names, weight, age, sex, birthday, activity and friend totals,
 * total distance, height and a nested FacebookItens object from the facebook key. Numbers use
 * wrapper types, so each is null when its key is missing and callers must check before unboxing.
 * foto has no @SerializedName, so Gson maps it under the key foto. The constructor takes all
 * thirteen values in field order and stores them unchanged.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

public class PerfilItens {


	/**
	 * The id comes from the JSON key uuid, while PreferenciaPessoal reads its userId from the key
	 * id.
	 */
	@SerializedName("uuid")
	private String userId;
	
	@SerializedName("first_name")
	private String primeiroNome;
	
	@SerializedName("last_name")
	private String segundoNome;
	
	/**
	 * Double, so a missing weight reads as null and unboxing it into a double throws
	 * NullPointerException.
	 */
	@SerializedName("weight")
	private Double peso;
	
	@SerializedName("age")
	private Integer idade;
	
	@SerializedName("sex")
	private String sexo;
	
	/**
	 * Kept as the raw JSON string; no date parsing happens in this class.
	 */
	@SerializedName("birthday")
	private String dataAniversario;
	
	@SerializedName("total_activities")
	private Integer totalAtividades;

	@SerializedName("total_friends")
	private Integer qtdAmigos;

	@SerializedName("total_distance")
	private Double distanciaTotal;

	@SerializedName("height")
	private Integer altura;

	/**
	 * Nested object built from the facebook key; null when that key is absent.
	 */
	@SerializedName("facebook")
	private FacebookItens facebookItens;
	
	private String foto;

	public PerfilItens(String userId, String primeiroNome,
			String segundoNome, Double peso, Integer idade, String sexo, String dataAniversario,
			Integer totalAtividades, Integer qtdAmigos, Double distanciaTotal,
			Integer altura, FacebookItens facebookItens, String foto) {
		super();
		this.userId = userId;
		this.primeiroNome = primeiroNome;
		this.segundoNome = segundoNome;
		this.peso = peso;
		this.idade = idade;
		this.sexo = sexo;
		this.dataAniversario = dataAniversario;
		this.totalAtividades = totalAtividades;
		this.qtdAmigos = qtdAmigos;
		this.distanciaTotal = distanciaTotal;
		this.altura = altura;
		this.facebookItens = facebookItens;
		this.foto = foto;
	}



	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPrimeiroNome() {
		return primeiroNome;
	}

	public void setPrimeiroNome(String primeiroNome) {
		this.primeiroNome = primeiroNome;
	}

	public String getSegundoNome() {
		return segundoNome;
	}

	public void setSegundoNome(String segundoNome) {
		this.segundoNome = segundoNome;
	}

	public Double getPeso() {
		return peso;
	}

	public void setPeso(Double peso) {
		this.peso = peso;
	}

	public Integer getIdade() {
		return idade;
	}

	public void setIdade(Integer idade) {
		this.idade = idade;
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

	public Integer getTotalAtividades() {
		return totalAtividades;
	}

	/**
	 * Takes a primitive int, unlike the other setters, so null can't be passed here even though
	 * the field and getter use Integer.
	 */
	public void setTotalAtividades(int totalAtividades) {
		this.totalAtividades = totalAtividades;
	}

	public Integer getQtdAmigos() {
		return qtdAmigos;
	}

	public void setQtdAmigos(Integer qtdAmigos) {
		this.qtdAmigos = qtdAmigos;
	}

	public Double getDistanciaTotal() {
		return distanciaTotal;
	}

	public void setDistanciaTotal(Double distanciaTotal) {
		this.distanciaTotal = distanciaTotal;
	}

	public Integer getAltura() {
		return altura;
	}

	public void setAltura(Integer altura) {
		this.altura = altura;
	}

	public FacebookItens getFacebookItens() {
		return facebookItens;
	}

	public void setFacebookItens(FacebookItens facebookItens) {
		this.facebookItens = facebookItens;
	}



	public String getFoto() {
		return foto;
	}



	public void setFoto(String foto) {
		this.foto = foto;
	}



	@Override
	public String toString() {
		// Prints every field, with facebookItens shown through its own toString.
		return "PerfilItens [userId=" + userId + ", primeiroNome="
				+ primeiroNome + ", segundoNome=" + segundoNome + ", peso="
				+ peso + ", idade=" + idade + ", sexo=" + sexo
				+ ", dataAniversario=" + dataAniversario + ", totalAtividades="
				+ totalAtividades + ", qtdAmigos=" + qtdAmigos
				+ ", distanciaTotal=" + distanciaTotal + ", altura=" + altura
				+ ", facebookItens=" + facebookItens + ", foto=" + foto + "]";
	}
	
}
