/*
 * Process-wide static lists that screens and background tasks fill and read directly. Changes are
 * not announced anywhere, so code that alters a list must refresh any adapter built on it. The
 * fields are reassignable, so a caller holding an old list reference does not see a list assigned
 * later.
 */
package com.brametia.euatleta.manager;

import com.brametia.euatleta.model.AssistenteItem;
import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.CalendarioEventosModel;
import com.brametia.euatleta.model.Eventos;
import com.brametia.euatleta.model.Places;
import com.brametia.euatleta.model.SportsPrefItem;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between screens and tasks. Each starts empty, so callers may clear or read them
 * at any time.
 */
public class CategoryLists {

	/** Preference catalogue: sections and sports (filled by SQL.initCategoryLists). */
	public static List<AssuntoPrefItem> catsMaterias = new ArrayList<AssuntoPrefItem>();
	/**
	 * Util.compartilhamentoPorModalidade searches these sports for subtypes, so the share sentence
	 * depends on this list being filled.
	 */
	public static List<SportsPrefItem> catsSports = new ArrayList<SportsPrefItem>();

	/** Assistant cards. */
	public static ArrayList<AssistenteItem> assistenteList = new ArrayList<AssistenteItem>();

	/** Places shown by the Locais tab, and the first point of each route for the clusters. */
	public static List<Places> placesList = new ArrayList<Places>();
	public static List<LatLng> pointsForCluster = new ArrayList<LatLng>();

	/** Event calendar: the months, the user's events and the other events. */
	public static List<CalendarioEventosModel> calendarioEventos = new ArrayList<CalendarioEventosModel>();
	public static List<Eventos> meusEventos = new ArrayList<Eventos>();
	/**
	 * Separate from meusEventos, so a screen can clear one group of events without touching the
	 * other.
	 */
	public static List<Eventos> eventos = new ArrayList<Eventos>();

	/** The user's events of today and the past ones. */
	public static List<Eventos> eventoHoje = new ArrayList<Eventos>();
	public static List<Eventos> eventosProva = new ArrayList<Eventos>();
}
