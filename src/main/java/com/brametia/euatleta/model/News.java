/*
 * One news item parsed by Gson. urlNext and idNext point to the following item and
 * tituloProximaNoticia gives its title, so a reader can move on to it. Any of these fields is null
 * when its key is absent.
 */
package com.brametia.euatleta.model;

import com.google.gson.annotations.SerializedName;

/**
 * A news item with the link to the one after it (urlNext, idNext and its title).
 */
public class News {

	@SerializedName("id")
	String id;
	@SerializedName("url")
	String url;
	@SerializedName("thumb")
	String thumb;
	@SerializedName("url_next")
	String urlNext;
	@SerializedName("id_next")
	String idNext;
	@SerializedName("titulo_proxima_noticia")
	String tituloProximaNoticia;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrlNext() {
		return urlNext;
	}

	public String getIdNext() {
		return idNext;
	}

	public String getTituloProximaNoticia() {
		return tituloProximaNoticia;
	}
}
