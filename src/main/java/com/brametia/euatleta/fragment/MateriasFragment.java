/*
 * Shows the user's news-section preferences in an expandable list. onCreateView records a screen
 * view in Google Analytics and loads category lists from the local database if catsMaterias is
 * empty. It then resets the static header and preference lists and starts a Materias task with the
 * section-preferences URL and the stored hash, read through Util.getSharedPreference.
 * atualizaPrefs builds a fresh adapter from the static context and listDataHeader and attaches it
 * to elvAssuntos, so it relies on onCreateView having set those statics.
 */
package com.brametia.euatleta.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.brametia.euatleta.R;
import com.brametia.euatleta.adapter.AssuntosExpandableListAdapter;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.AssuntoPrefItem;
import com.brametia.euatleta.model.MyPrefItem;
import com.brametia.euatleta.tasks.Materias;
import com.brametia.euatleta.util.SQL;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.litesuits.android.log.Log;

import java.util.ArrayList;
import java.util.List;

public class MateriasFragment extends Fragment implements Strings {
	View mainView;
	/**
	 * These are static so the static atualizaPrefs can reach them without a fragment instance;
	 * each onCreateView replaces them.
	 */
	public static AssuntosExpandableListAdapter adapter;
	public static Context context;
	public static ExpandableListView elvAssuntos;
	public static List<AssuntoPrefItem> listDataHeader;
	public static List<MyPrefItem> myPrefs;
	private static Tracker easyTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_materias, container, false);
		context = mainView.getContext();

		// iniciar Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Pref_Noticia");
		easyTracker.send(MapBuilder.createAppView().build());

		// Only catsMaterias is checked; when it is non-empty, the lists already in memory are
		// reused.
		if (CategoryLists.catsMaterias.size() == 0) {
			SQL.initCategoryLists(mainView.getContext());
		}

		elvAssuntos = (ExpandableListView) mainView.findViewById(R.id.elvAssuntos);
		// New lists on each opening, so entries from an earlier opening do not carry over.
		listDataHeader = new ArrayList<AssuntoPrefItem>();
		myPrefs = new ArrayList<MyPrefItem>();

		String url = "https://api.sports-app.example/me/prefs?type=section";

		Materias prefs = new Materias();
		prefs.execute(url, Util.getSharedPreference(context, "euatleta_hash"));

		// Sobrescrevendo a fonte do XML
		Util.overrideFonts(mainView.getContext(), mainView);
		return mainView;
	}

	/**
	 * Atualiza lista de preferencias de matérias do usuário.
	 */
	public static void atualizaPrefs() {
		Log.d("", "fim de request");
		// A new adapter is built instead of updating the old one, so each call shows
		// listDataHeader as it stands then.
		adapter = new AssuntosExpandableListAdapter(context, listDataHeader);
		elvAssuntos.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
