/*
 * Shows the user's sport preferences in an expandable list. onCreateView records a screen view in
 * Google Analytics and loads the category lists from the local database when the sports list is
 * empty. It then resets the static header and preference lists and starts an Esportes task with
 * the preferences URL and the stored user hash. atualizaSports fills the list separately by
 * building a new adapter from the static context and listDataHeader, so it needs onCreateView to
 * have run first.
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
import com.brametia.euatleta.adapter.SportsExpandableListAdapter;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.MySportsItem;
import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.tasks.Esportes;
import com.brametia.euatleta.util.SQL;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class EsportesFragment extends Fragment implements Strings {
	View mainView;
	/**
	 * These are static so the static atualizaSports can reach them without a fragment instance;
	 * each onCreateView replaces them.
	 */
	public static SportsExpandableListAdapter adapter;
	public static Context context;
	public static ExpandableListView elvSports;
	public static List<SportsPrefItem> listDataHeader;
	public static List<MySportsItem> myPrefs;
	private static Tracker easyTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_esporte, container, false);
		context = mainView.getContext();

		// iniciar Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Pref_Esporte");
		easyTracker.send(MapBuilder.createAppView().build());

		// Loads only when the list is empty, so later openings reuse what is already in memory.
		if (CategoryLists.catsSports.size() == 0) {
			SQL.initCategoryLists(mainView.getContext());
		}

		elvSports = (ExpandableListView) mainView.findViewById(R.id.elvSports);

		listDataHeader = new ArrayList<SportsPrefItem>();
		myPrefs = new ArrayList<MySportsItem>();

		String url = "https://api.sports-app.example/me/prefs?type=sports";

		Esportes ep = new Esportes();
		// The hash is read from the app's private preferences; an empty string is passed when none
		// is stored.
		ep.execute(url,
				mainView.getContext()
						.getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE).getString("euatleta_hash",
								""));

		// Sobrescrevendo a fonte do XML
		Util.overrideFonts(mainView.getContext(), mainView);
		return mainView;
	}

	public static void atualizaSports() {
		// A new adapter is built on each call, so the list shows listDataHeader as it stands at
		// that moment.
		adapter = new SportsExpandableListAdapter(context, listDataHeader);
		elvSports.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
