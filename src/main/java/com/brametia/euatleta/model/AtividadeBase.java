/*
 * Holds one recorded activity as Gson maps it from JSON: id, date, modality and submodality,
 * event, place flag, route points, distance, duration, pace, calories, thumbnail map and route.
 * Distance is read as meters and duration and pace as seconds, which is how the three private
 * formatters treat them. The distance, duration and pace text getters return a stored string when
 * one is set and otherwise format the number on each call. Fields are protected so that subclasses
 * such as Diario can fill them directly.
 */
package com.brametia.euatleta.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class AtividadeBase {

	@SerializedName("uuid")
	protected String uuid;
	
	@SerializedName("date")
	protected Date date;
	
	@SerializedName("modality")
	protected String modalidade;

	@SerializedName("event_name")
	private String nomeEvento;

	@SerializedName("event_id")
	protected String idEvento;
	
	protected String foursquarePlace;
	
	protected String modalidadePt;
	
	@SerializedName("pace_formatted")
	protected String paceFormatado;
	
	@SerializedName("submodality")
	protected String submodalidade;
	
	/**
	 * Filled from the JSON key is_place and read back through isOutdor.
	 */
	@SerializedName("is_place")
	protected boolean outdor;
	
	protected ArrayList<LatLng> latLon;
	
	protected ArrayList<LatLng> kmLatLon;
	
	/**
	 * Meters; distanceAsString divides by 1000 to show kilometers.
	 */
	@SerializedName("distance")
	protected float distance;
	
	protected String distaceAsString;
	
	/**
	 * Seconds, split into hours, minutes and seconds by durationAsString.
	 */
	@SerializedName("duration")
	protected double duration;
	
	protected String durationAsString;
	
	/**
	 * Seconds, split into minutes and seconds by paceAsString.
	 */
	@SerializedName("pace")
	protected double pace;
	
	protected String paceAsString;
	
	@SerializedName("calories")
	protected double calories;
	
	/**
	 * String keys to string values, taken as they stand from the thumbnail JSON object.
	 */
	@SerializedName("thumbnail")
	protected Map<String, String> thumb ;
	
	@SerializedName("route")
	protected Route route;
	

	
	/**
	 * Getters and Setters
	 * 
	 */
	public String getNomeEvento() {
		return nomeEvento;
	}

	public void setNomeEvento(String nomeEvento) {
		this.nomeEvento = nomeEvento;
	}

	public String getIdEvento() {
		return idEvento;
	}

	public void setIdEvento(String idEvento) {
		this.idEvento = idEvento;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFoursquare() {
		return foursquarePlace;
	}

	public void setFoursquare(String foursquarePlace) {
		this.foursquarePlace = foursquarePlace;
	}
	
	
	
	public String getModalidade() {
		return modalidade;
	}

	public void setModalidade(String modalidade) {
		this.modalidade = modalidade;
	}

	public String getPaceFormatado() {
		return paceFormatado;
	}

	public void setPaceFormatado(String paceFormatado) {
		this.paceFormatado = paceFormatado;
	}

	public String getModalidadePt() {
		return modalidadePt;
	}

	public void setModalidadePt(String modalidadePt) {
		this.modalidadePt = modalidadePt;
	}

	public String getSubmodalidade() {
		return submodalidade;
	}

	public void setSubmodalidade(String submodalidade) {
		this.submodalidade = submodalidade;
	}

	public boolean isOutdor() {
		return outdor;
	}

	public void setOutdor(boolean outdor) {
		this.outdor = outdor;
	}

	public ArrayList<LatLng> getLatLon() {
		return latLon;
	}

	public void setLatLon(ArrayList<LatLng> latLon) {
		this.latLon = latLon;
	}

	public ArrayList<LatLng> getKmLatLon() {
		return kmLatLon;
	}

	public void setKmLatLon(ArrayList<LatLng> kmLatLon) {
		this.kmLatLon = kmLatLon;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getDistaceAsString() {
		// A stored non-empty string wins; null or empty falls back to formatting distance, so
		// setting an empty string brings back the computed text.
		return (distaceAsString != null && !distaceAsString.isEmpty()) ? distaceAsString: distanceAsString(this.distance);
	}

	public void setDistaceAsString(String distaceAsString) {
		this.distaceAsString = distaceAsString;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public String getDurationAsString() {
		// Same fallback rule as the distance text; the double duration is boxed to Double for the
		// formatter.
		return (durationAsString != null && !durationAsString.isEmpty()) ? durationAsString : durationAsString(duration);
	}

	public void setDurationAsString(String durationAsString) {
		this.durationAsString = durationAsString;
	}

	public double getPace() {
		return pace;
	}

	public void setPace(double pace) {
		this.pace = pace;
	}

	public String getPaceAsString() {
		// Reads through getPace() rather than the field, so a subclass that overrides getPace
		// changes the formatted text too.
		return (paceAsString != null && !paceAsString.isEmpty()) ? paceAsString : paceAsString(getPace());
	}

	public void setPaceAsString(String paceAsString) {
		this.paceAsString = paceAsString;
	}

	public double getCalories() {
		return calories;
	}

	public void setCalories(double calories) {
		this.calories = calories;
	}

	public Map<String, String> getThumb() {
		return thumb;
	}

	public void setThumb(Map<String, String> thumb) {
		this.thumb = thumb;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	@Override
	public String toString() {
		// Omits nomeEvento, idEvento, foursquarePlace and paceFormatado, and prints the raw
		// *AsString fields, not the formatted fallbacks.
		return "AtividadeBase [uuid=" + uuid + ", date=" + date + ", modalidade=" +
				modalidade + ", modalidadePt=" + modalidadePt + ", submodalidade=" + submodalidade +
				", outdor=" + outdor + ", latLon=" + latLon + ", kmLatLon=" + kmLatLon +
				", distance=" + distance + ", distaceAsString=" +distaceAsString + ", duration=" + 
				duration +
				", durationAsString=" + durationAsString + ", pace=" + pace + ", paceAsString=" +
				paceAsString + ", calories=" + calories + ", thumb=" + thumb + ", route=" + route +
				"]";
	}


	/**
	 * Método para converter a <b>duração</b> em segundos
	 * em String e deixar no padrão 00'00'00''
	 * @param durationInSeconds Double
	 * @return duração formatada com 00'00'00''
	 */

	private String durationAsString(Double durationInSeconds) {
		// Whole hours by truncation: 3725 seconds gives h = 1.
		int h = (int) (durationInSeconds/3600);
		// The int cast applies to the remainder before dividing, so the division by 60 is integer:
		// 3725 - 3600 = 125, and 125 / 60 = 2.
		int m = (int) (durationInSeconds - (h*3600))/60;
		// Leftover seconds with any fraction dropped: 3725 - 3600 - 120 = 5, so the result is
		// 01'02'05''.
		int s = (int) (durationInSeconds - (h*3600) - m*60);
		String hh,mm,ss;
		// Each part is zero-padded only below 10; 100 or more hours print all their digits.
		hh = (h < 10) ? "0"+h :""+h;
		mm = (m < 10) ? "0"+m :""+m;
		ss = (s < 10) ? "0"+s :""+s;
		return hh+"'"+mm+"'"+ss+"''";
	}
	
	/**
	 * Método para converter o <b>pace</b> em segundos 
	 * em String com minutos e segundos inteiros, como 5'30'' (só 45'' abaixo de um minuto)
	 * @param paceInSeconds double
	 * @return pace formatado
	 */

	private String paceAsString(double paceInSeconds) {
		// Whole minutes and truncated remaining seconds: 330 gives m = 5 and s = 30, 305 gives m =
		// 5 and s = 5.
		int m = (int) (paceInSeconds/60);
		int s = (int) (paceInSeconds%60);
		// Under one minute only unpadded seconds show, so 45 gives 45''; otherwise seconds are
		// padded, so 305 gives 5'05''.
		return m==0 ? s+"''" : m+"'"+((s < 10) ? "0"+s :""+s)+"''";
	}
	
	/**
	 * Método para converter a <b>distância</b> em metros 
	 * em String em quilômetros
	 * @param distance float
	 * @return distance formatada com "km"
	 */

	private String distanceAsString(float distance){
		// Groups thousands and keeps at most two decimals, with the default locale's separators; a
		// new formatter is built on each call.
		DecimalFormat formatador = new DecimalFormat("#,###.##");
		// Float division turns meters into kilometers: 12345.6 becomes 12.3456 and prints as
		// 12.35km where the decimal separator is a dot.
		return formatador.format(distance/1000)+"km"; 
	}
}
