/*
 * Map screen for sport places. It centres a Google Map on the GPS position, or on a fixed
 * fallback, and requests places and events for the visible region and the selected sport.
 * atualizarMapa sends those requests through a Locais task; it runs on resume, on each spinner
 * choice and on each camera move. The static atualizaPontos draws the results: it reads
 * CategoryLists.placesList and the static map, mainView and modalidade, then adds a marker per
 * place, fills the side list and feeds the points to a cluster manager. A broadcast receiver keeps
 * a connectivity banner and GPS alert in step with network and location updates. The MainActivity
 * search box geocodes typed text to move the camera.
 */
package com.brametia.euatleta.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brametia.euatleta.R;
import com.brametia.euatleta.activity.LocaisInterna;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.adapter.ListPlacesAdapter;
import com.brametia.euatleta.adapter.SpinModalidadeAdapter;
import com.brametia.euatleta.helper.MyItem;
import com.brametia.euatleta.helper.MyItemReader;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Places;
import com.brametia.euatleta.model.SportsPrefItem;
import com.brametia.euatleta.tasks.Locais;
import com.brametia.euatleta.util.ControladorInternet;
import com.brametia.euatleta.util.GPSTrackerService;
import com.brametia.euatleta.util.SQL;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class LocaisFragment extends Fragment implements Strings {
	/**
	 * Static so the static atualizaPontos can draw on it; onCreateView and onResume each fetch it
	 * again from the map fragment.
	 */
	static GoogleMap map;
	
	InputStream instream;
	/**
	 * Visible region captured by the last atualizarMapa call.
	 */
	LatLngBounds curScreen = null;
	AsyncHttpClient client = new AsyncHttpClient();
	public static ListPlacesAdapter adapter;
	public static ListView menulista;
	public static String textoBusca;
	public static LatLng localBuscado;
	static View mainView;
	public static ArrayList<LatLng> directionPoints = new ArrayList<LatLng>();
	Polyline newPolyline;
	/**
	 * Sport key of the current filter. It builds both request URLs and the drawable names in
	 * atualizaPontos; for example, running gives ic_running_pinolocal.
	 */
	static String modalidade = null;
	static Context mContext;
	/**
	 * Records whether the previous check found a connection, so the reconnected feedback shows
	 * only on an offline-to-online change.
	 */
	boolean connLastStatus = true;
	private GPSTrackerService gps;
	private BroadcastReceiver mBroadcastReceiver;

	private static ClusterManager<MyItem> mClusterManager;
	Header contentEncoding;
	static Gson gson = new Gson();
	private static Tracker easyTracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_locais, container, false);

		mContext = mainView.getContext();
		menulista = (ListView) mainView.findViewById(R.id.listPlaces);
		easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Abrir_Locais");
		easyTracker.send(MapBuilder.createAppView().build());

		// Iniciando GPS e verificando coordenadas de Posição atual
		LatLng ll = new LatLng(-22.910631, -43.198391);
		gps = new GPSTrackerService(getActivity().getApplicationContext(), getActivity());
		// Falls back to the fixed position when either coordinate is null or exactly 0.0, which
		// the code treats as having no fix.
		if (gps.getLatitude() != null && gps.getLongitude() != null && gps.getLatitude() != 0.0 && gps.getLongitude() != 0.0) {
			ll = new LatLng(gps.getLatitude(), gps.getLongitude());
		}

		// recebendo atualização da posição atual;
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = intent.getExtras();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
					// A network change carries no coordinates: only the connection banner is updated.
					faixaConexao(null, null);
				} else if (extras != null) {
					// Location broadcasts carry the coordinates as strings in extras. They are
					// parsed and passed on so faixaConexao can decide whether to show the GPS
					// alert.
					Double routeLat = Double.parseDouble(extras.getString("LATITUDE"));
					Double routeLong = Double.parseDouble(extras.getString("LONGITUDE"));

					faixaConexao(routeLat, routeLong);

				}
			}
		};

		// The same receiver is registered twice, locally here for location updates and on the
		// activity below for connectivity; onDestroyView undoes both.
		LocalBroadcastManager.getInstance(mainView.getContext()).registerReceiver(mBroadcastReceiver,
				new IntentFilter("com.brametia.euatleta.services.gps.REQUEST_LOCATION"));

		// Network changes are system broadcasts, which reach only a receiver registered on a context.
		getActivity().registerReceiver(mBroadcastReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Sets the initial banner state before any broadcast arrives.
		faixaConexao(gps.getLatitude(), gps.getLongitude());

		MainActivity.textView.setText("");

		map = null;
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapLocais)).getMap();
		map.setMyLocationEnabled(true);
		// directionPoints is static: it is emptied first, so entry 0 is this creation's position.
		directionPoints.clear();
		directionPoints.add(ll);

		ActionBar actionbar = getActivity().getActionBar();

		// Iniciando filtro de Modalidades
		Spinner spin = (Spinner) actionbar.getCustomView().findViewById(R.id.filtroModalidade);

		// catsSports also feeds the spinner, so it must be loaded before the adapter is built.
		if (CategoryLists.catsSports.size() == 0) {
			SQL.initCategoryLists(mainView.getContext());
		}

		final List<SportsPrefItem> sports = CategoryLists.catsSports;

		SpinModalidadeAdapter adapter = new SpinModalidadeAdapter(mainView.getContext(),
				R.layout.spinner_simple_line, sports);
		spin.setAdapter(adapter);
		// Preselects the entry whose text contains running. If several match, the last one wins;
		// if none match, the spinner keeps its default.
		for (int i = 0; i < spin.getAdapter().getCount(); i++)
		{
			if (spin.getAdapter().getItem(i).toString().indexOf("running") != -1)
			{
				spin.setSelection(i);
			}
		}

		spin.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The position indexes the same sports list the adapter was built from.
				modalidade = sports.get(position).getDescription();
				atualizarMapa(modalidade);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		CameraUpdate cu = null;
		// Used as the zoom level, not padding: the first move is to zoom 1 at entry 0, then
		// zoomTo(13) sets the working zoom.
		int padding = 1;
		cu = CameraUpdateFactory.newLatLngZoom(directionPoints.get(0), padding);
		map.clear();
		map.moveCamera(cu);
		map.moveCamera(CameraUpdateFactory.zoomTo(13));
		// Set after the spinner setup, so requests start with running until the spinner reports a
		// choice.
		modalidade = "running";
		map.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition pos) {
				// Every camera move clears the map and refetches for the new visible bounds.
				map.clear();
				atualizarMapa(modalidade);
			}
		});

		// inicia a busca textual
		MainActivity.busca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				easyTracker.send(MapBuilder.createEvent("Cliq_Campo_Local", "button_press", "Cliq_Campo_Local", null)
						.build());
				// Swaps the action bar's initial layout for the search layout and focuses the text
				// box so the keyboard can be shown.
				MainActivity.layoutInicial.setVisibility(View.GONE);
				MainActivity.layoutBusca.setVisibility(View.VISIBLE);
				MainActivity.textView.setFocusable(true);
				MainActivity.textView.requestFocus();

				// Exibindo teclado virtual
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(MainActivity.textView, InputMethodManager.SHOW_IMPLICIT);
				MainActivity.textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On any focus change of the search box, the window is asked to keep the
						// soft keyboard visible.
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
			}
		});

		// fecha a busca textual
		MainActivity.fecharBusca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closing the search hides the keyboard, restores the initial layout and clears
				// the typed text.
				mgr.hideSoftInputFromWindow(MainActivity.textView.getWindowToken(), 0);
				MainActivity.layoutInicial.setVisibility(View.VISIBLE);
				MainActivity.layoutBusca.setVisibility(View.GONE);
				MainActivity.textView.setText("");
			}
		});
		// menu lista de lugares
		MainActivity.menuLista.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggles the places list: GONE or INVISIBLE becomes VISIBLE, and VISIBLE becomes
				// GONE.
				if (mainView.findViewById(R.id.listPlaces).getVisibility() == View.GONE
						|| mainView.findViewById(R.id.listPlaces).getVisibility() == View.INVISIBLE) {
					mainView.findViewById(R.id.listPlaces).setVisibility(View.VISIBLE);
				} else {
					mainView.findViewById(R.id.listPlaces).setVisibility(View.GONE);
				}
			}
		});

		// termina a busca textual e centraliza o mapa no local buscado
		MainActivity.textView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				textoBusca = MainActivity.textView.getText().toString();
				Geocoder geo = new Geocoder(getActivity().getApplicationContext());
				try {
					// The platform geocoder returns at most one match. An empty result makes
					// get(0) throw, and that lands in the catch below, as a geocoder I/O failure
					// does.
					List<Address> enderecos = geo.getFromLocationName(textoBusca, 1);
					localBuscado = new LatLng(enderecos.get(0).getLatitude(), enderecos.get(0).getLongitude());
					CameraUpdate cu = null;
					// Zooms to 14, one step closer than the default 13.
					cu = CameraUpdateFactory.newLatLngZoom(localBuscado, 14);
					map.animateCamera(cu);
					MainActivity.textView.clearFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(MainActivity.textView.getWindowToken(), 0);
				} catch (Exception e) {
					// local não encontrado: mantém o mapa onde está
				}
			}
		});

		// Sobrescrevendo a fonte do XML
		Util.overrideFonts(mainView.getContext(), mainView);
		return mainView;
	}

	@Override
	public void onResume() {
		map = null;
		// Fetches the map again and requests places for the current filter each time the fragment
		// comes back to the foreground.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapLocais)).getMap();
		map.setMyLocationEnabled(true);
		atualizarMapa(modalidade);

		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The receivers registered in onCreateView go with its view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Faz as requisições das listagens de locais de acordo com a modalidade
	 * ativa
	 * 
	 * @param modalidade
	 */
	public void atualizarMapa(final String modalidade) {
		// Bounds come from the current camera, so this must run after the map is available.
		curScreen = map.getProjection().getVisibleRegion().latLngBounds;

		// Order is northeast lat, northeast lng, southwest lat, southwest lng; for example,
		// northeast (-22.90,-43.18) and southwest (-22.92,-43.21) give -22.9,-43.18,-22.92,-43.21.
		String bounds = curScreen.northeast.latitude + "," + curScreen.northeast.longitude + ","
				+ curScreen.southwest.latitude + "," + curScreen.southwest.longitude;

		String url = "http://api.sports-app.example/places/near?sport=" + modalidade + "&bounds=" + bounds;
		Log.d("PLACES", url);
		String urlEventos = "http://api.sports-app.example/events?sport=" + modalidade + "&bounds=" + bounds;

		Locais cl = new Locais();
		// Both URLs go to one Locais task, places first and events second.
		cl.execute(url, urlEventos);

	}

	/**
	 * When online, hides the banner; if the previous check was offline, it also shows
	 * connOkFeedback for 3000 ms. When both coordinates are given, a zero coordinate raises the
	 * GPS alert and any other value clears it. Null coordinates, as sent for a connectivity
	 * broadcast, skip the GPS step. When offline, it records the state and shows the internet
	 * alert.
	 */
	private void faixaConexao(final Double latitude, final Double longitude) {

		ControladorInternet internet = new ControladorInternet();
		boolean conectividade = internet.verificaConexao(mainView.getContext());
		TextView faixaConexao = (TextView) mainView.findViewById(R.id.faixa_conectividade);
		if (conectividade) {
			if (faixaConexao != null) {
				if (connLastStatus == false) {
					connLastStatus = true;
					faixaConexao.setVisibility(View.GONE);
					mainView.findViewById(R.id.connOkFeedback).setVisibility(View.VISIBLE);
					mainView.findViewById(R.id.connOkFeedback).bringToFront();
					// The Handler is bound to the calling thread's Looper; both callers here run
					// on the main thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mainView.findViewById(R.id.connOkFeedback).setVisibility(View.GONE);
						}
					}, 3000);
				} else {
					faixaConexao.setVisibility(View.GONE);
				}
			}

			if (latitude != null && longitude != null) {
				if (latitude == 0 || longitude == 0) {
					GPSTrackerService.alertaGPS(faixaConexao);
				} else {
					gps.removeAlertas(faixaConexao);
				}
			}

		} else {
			connLastStatus = false;
			internet.alertaInternet(faixaConexao);

		}
	}

	/** Insere ícones e listagem de Locais referentes à modalidade atualmente selecionada **/
	public static void atualizaPontos() {
		// Redraws from CategoryLists.placesList: clears the map and the cluster points, then gives
		// a marker to each place whose first route has points.
		map.clear();

		// atualiza os icones sobre o mapa
		CategoryLists.pointsForCluster.clear();
		for (int i = 0; i < CategoryLists.placesList.size(); i++) {
			if (CategoryLists.placesList.get(i).getRoutes() != null) {
				if (CategoryLists.placesList.get(i).getRoutes().get(0).getPoints() != null) {
					// Only the first route is used, and its first decoded point becomes the marker
					// position.
					LatLng ponto = Util.decodePoly(CategoryLists.placesList.get(i).getRoutes().get(0).getPoints()).get(0);
					CategoryLists.pointsForCluster.add(ponto);
					// Picks the icon by starting with the route pin, then overriding in order: not
					// a route gives the local pin, suggested gives the suggested pin, event gives
					// the event pin. The last true flag wins, so a suggested event uses
					// pinoevento. getIdentifier returns 0 when no drawable has that name.
					int icCat = mainView.getContext().getResources()
							.getIdentifier("ic_" + modalidade + "_pinopercurso", "drawable", mainView.getContext().getPackageName());

					if (!CategoryLists.placesList.get(i).isRoute())
						icCat = mainView.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinolocal", "drawable", mainView.getContext().getPackageName());

					if (CategoryLists.placesList.get(i).isSuggested())
						icCat = mainView.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinosugerido", "drawable", mainView.getContext().getPackageName());

					if (CategoryLists.placesList.get(i).isEvent())
						icCat = mainView.getContext().getResources().getIdentifier("ic_" + modalidade + "_pinoevento", "drawable", mainView.getContext().getPackageName());

					// The marker title is the index into placesList, and the click listener parses
					// it back, so placesList must not change between drawing and clicking.
					map.addMarker(new MarkerOptions().title(Integer.toString(i)).position(ponto).icon(BitmapDescriptorFactory.fromResource(icCat)));

					// Set again on every loop pass, but the map keeps a single listener, and each
					// one set behaves the same.
					map.setOnMarkerClickListener(new OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							final Places place = CategoryLists.placesList.get(Integer.parseInt(marker.getTitle()));
							Intent i = new Intent(mainView.getContext(), LocaisInterna.class);
							// The place goes to LocaisInterna as JSON under the key place.
							i.putExtra("place", gson.toJson(place));
							mainView.getContext().startActivity(i);
							return true;
						}
					});
				}
			}
		}

		// atualiza a listagem de locais
		ListView list = (ListView) mainView.findViewById(R.id.listPlaces);
		// The list shows every entry of placesList, including those that got no marker, so list
		// positions index placesList directly.
		adapter = new ListPlacesAdapter(mainView.getContext(), CategoryLists.placesList, modalidade);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(mainView.getContext(), LocaisInterna.class);
				i.putExtra("place", gson.toJson(CategoryLists.placesList.get(position)));
				mainView.getContext().startActivity(i);
			}
		});


		// Rebuilt on each redraw, then filled by readItems from pointsForCluster.
		mClusterManager = new ClusterManager<MyItem>(mainView.getContext(), map);
		try {
			Log.d("CLUSTER", "entrou no cluster");
			readItems();
		} catch (JSONException e) {
			Log.d("CLUSTER", "entrou no catch");
			Toast.makeText(mainView.getContext(), "Problem reading list of markers.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	
	/*
	 * Lê o array de locais e insere no gerenciador de clusters.
	 */
	private static void readItems() throws JSONException {
		// Serialises pointsForCluster to a JSON array of lat/lng objects and parses it back into
		// MyItem objects. With two points the text is [{ "lat" : a, "lng" : b },{ "lat" : c, "lng"
		// : d }]; with none it is [].
		Log.d("CLUSTER", "entrou no readItems " + CategoryLists.pointsForCluster.size());
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (int i = 0; i < CategoryLists.pointsForCluster.size(); i++) {
			LatLng ll = CategoryLists.pointsForCluster.get(i);
			sb.append("{ \"lat\" : " + ll.latitude + ", \"lng\" : " + ll.longitude + " }");
			// Adds a comma between entries but not after the last one, so the array stays valid
			// JSON.
			if (i != (CategoryLists.pointsForCluster.size() - 1))
				sb.append(",");
		}		
		sb.append("]");
		InputStream inputStream = new ByteArrayInputStream(sb.toString().getBytes());
		List<MyItem> items = new MyItemReader().read(inputStream);
		Log.d("CLUSTER", "List<MyItem> == " + items);
		mClusterManager.addItems(items);
	}
}
