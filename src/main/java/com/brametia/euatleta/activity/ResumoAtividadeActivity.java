/*
 * Shows the summary of one finished activity, which arrives as JSON in the "atividade" intent
 * extra. The screen fills in duration, distance, pace, date, a modality icon, a route map and an
 * estimated calorie count. The activity can be shared through several apps, and saving sends it
 * back to the server as a PATCH. The static directionPoints list is the route that gets drawn, and
 * atualizaAtividade is where it is written back into the activity before upload. The calorie count
 * needs three steps in order: the user profile, then the base rate from BRM, then MET and
 * calculoCalorias.
 */
package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.brametia.euatleta.R;
import com.brametia.euatleta.helper.MyAsyncHttpClient;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.PerfilItens;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.apache.http.Header;
import org.joda.time.DateTime;

public class ResumoAtividadeActivity extends Activity implements Strings {

	/**
	 * Request code checked in onActivityResult to tell a returning edit apart from a Facebook
	 * login result.
	 */
	private static final int REQUEST_CODE_RESULT = 200;
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Read only in onActivityResult, where a zero lets results with other request codes reach the
	 * Facebook callback.
	 */
	private int cont = 0;
	final Activity activity = this;
	Gson gson = new Gson();
	private static final String ACCESS_TOKEN = "access_token";
	private static final String ACCESS_EXPIRES = "access_expires";
	/**
	 * Only compFacebook is read elsewhere in this class: the Facebook icon toggles it, and on save
	 * it decides whether privacy.share is sent.
	 */
	boolean compFacebook = false, compTwitter = false, compWhatsapp = false;

	View mainView;
	Atividade atividade;
	/**
	 * Static, so every instance of this screen shares it; onCreate points it at the current
	 * activity's route, and a position taken from the map may be appended to it.
	 */
	public static ArrayList<LatLng> directionPoints = new ArrayList<LatLng>();
	Polyline newPolyline;
	GoogleMap map;
	/**
	 * Static copy of the main view's context, set in onCreate; saving uses it for the progress
	 * dialog, the header lookup and the failure toast.
	 */
	static Context context;
	String corpo;
	PerfilItens itemPerfil;
	/**
	 * calorias holds the daily base rate from BRM, mph is the average speed worked out in MET, and
	 * met is the intensity factor chosen from mph.
	 */
	Double calorias, met, mph;
	TextView tvCalorias;
	ProgressDialog pd;

	private Facebook facebook;
	private SharedPreferences prefs;
	private LayoutInflater inflater;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar = getActionBar();
		// Shows a custom action bar view; the stock home icon is made transparent and its
		// container hidden on the next lines, so only the custom layout is visible.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		actionbar.setIcon(android.R.color.transparent);
		final View home = findViewById(android.R.id.home);
		((View) home.getParent()).setVisibility(View.GONE);
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ab_resumo_atividade_custom, null);
		v.findViewById(R.id.ivEditarAtividade).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Editing opens the manual form with the same extras, so it receives the same
				// activity JSON; this summary then closes.
				Intent i = new Intent(ResumoAtividadeActivity.this, AtividadeManualActivity.class);
				i.putExtras(getIntent().getExtras());
				startActivity(i);
				finish();
			}
		});

		v.findViewById(R.id.ivExcluirAtividade).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the summary and opens the activity screen; the shown code removes nothing
				// on the server.
				finish();
				Intent i = new Intent(ResumoAtividadeActivity.this, AtividadeActivity.class);
				startActivity(i);
			}
		});

		actionbar.setCustomView(v);

		mainView = inflater.inflate(R.layout.activity_resumo_atividade, null);
		context = mainView.getContext();
		setContentView(mainView);
		LinearLayout llSalvar = (LinearLayout) findViewById(R.id.btSalvar);
		ImageView ivCompFacebook = (ImageView) findViewById(R.id.compFacebook);
		ImageView ivCompTwitter = (ImageView) findViewById(R.id.compTwitter);
		ImageView ivCompWhatsapp = (ImageView) findViewById(R.id.compWhatsapp);
		ImageView ivCompInstagram = (ImageView) findViewById(R.id.compInstagram);
		ImageView ivCompEmail = (ImageView) findViewById(R.id.compEmail);

		ImageView ivModalidade = (ImageView) findViewById(R.id.ivModalidade);

		TextView tvDuracao = (TextView) findViewById(R.id.tvTempo);
		TextView tvDistancia = (TextView) findViewById(R.id.tvDistancia);
		TextView tvPace = (TextView) findViewById(R.id.tvPace);

		TextView tvDayOfMonth = (TextView) findViewById(R.id.tvDayOfMonth);
		TextView tvMonth = (TextView) findViewById(R.id.tvMonthOfYear);

		Intent intent = getIntent();
		// Every later step reads this parsed object, so the intent must carry a valid "atividade"
		// JSON string.
		atividade = gson.fromJson(intent.getStringExtra("atividade"), Atividade.class);

		TextView tvFoursquare = (TextView) findViewById(R.id.enderecoFoursquare);
		tvFoursquare.setText(atividade.getFoursquare());

		tvCalorias = (TextView) findViewById(R.id.tvCalorias);

		// The duration text is used only when it is non-empty and the raw duration is non-zero;
		// otherwise the placeholder is shown.
		if (!Util.isEmpty(atividade.getDurationAsString()) && !(atividade.getDuration() == 0)) {
			tvDuracao.setText(atividade.getDurationAsString());
		} else {
			tvDuracao.setText("--.--");
		}

		// Distance is converted from the stored value to kilometres by dividing by 1000, e.g. 5230
		// becomes "5.23km"; a zero result shows the placeholder.
		if (!Util.isEmpty(Float.toString(atividade.getDistance() / 1000) + "km") && !(atividade.getDistance() / 1000 == 0)) {
			tvDistancia.setText(Float.toString(atividade.getDistance() / 1000) + "km");
		} else {
			tvDistancia.setText("--.--");
		}

		// Pace is rebuilt here only when the pace text is non-empty but the numeric pace is zero.
		if (!Util.isEmpty(atividade.getPaceAsString()) && atividade.getPace() == 0) {
			if (atividade.getDistance() != 0) {
				// Seconds per kilometre from milliseconds and metres: 1,800,000 ms over 5000 gives
				// 1800 / 5000 * 1000 = 360 s, so min = 6 and ss = 0, which formats as 6'00''.
				double pace = (atividade.getDuration() / 1000) / atividade.getDistance() * 1000;
				int min = ((int) (pace / 60)) % 60;
				int ss = ((int) (pace)) % 60;

				String paceFormated = "";
				if (min == 0)
					paceFormated = "00'";
				else
					paceFormated = min + "'";
				if (ss == 0)
					paceFormated += "00''";
				else
					paceFormated += ss + "''";

				// A pace that rounds to zero minutes and zero seconds is shown as the placeholder
				// rather than 00'00''.
				if (min == 0 && ss == 0)
					atividade.setPaceAsString("--.--");
				else
					atividade.setPaceAsString(paceFormated);

			} else {
				atividade.setPaceAsString("--.--");
			}
		}
		tvPace.setText(Util.isEmpty(atividade.getPaceAsString()) ? "--.--" : atividade.getPaceAsString());

		// Joda formats the month with "MMM" in the default locale, and the result is uppercased
		// for the calendar badge.
		DateTime dataAtividade = new DateTime(atividade.getDate().getTime());
		tvDayOfMonth.setText(String.valueOf(dataAtividade.getDayOfMonth()));
		tvMonth.setText(dataAtividade.toString("MMM").toUpperCase());

		if (atividade.getModalidade() != null) {
			// The icon is looked up by name, "ic_" followed by the modality, so each modality
			// needs a matching drawable.
			int icCat = getResources().getIdentifier("ic_" + atividade.getModalidade(), "drawable", getPackageName());
			Picasso.with(this).load(icCat).into(ivModalidade);
		}

		ivCompFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the Facebook connect screen when the stored flag is "false". The toggle
				// below still runs, so sharing is marked on even before login completes.
				if (Util.getSharedPreference(mainView.getContext(), "FACEBOOK_CONNECT").equals("false")) {
					Intent i = new Intent(context, ActivityFacebook.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
				// Each tap flips compFacebook and swaps the icon between the on and off drawables;
				// the flag is only used when the activity is saved.
				if (compFacebook == false) {
					compFacebook = true;
					ivCompFacebook.setImageResource(R.drawable.faceon);

				} else {

					ivCompFacebook.setImageResource(R.drawable.face);
					compFacebook = false;
				}
			}
		});

		ivCompWhatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Renders the "front" summary layout to a bitmap at its current size before
					// sharing; an IOException is only logged and the text share still goes ahead.
					LinearLayout llComp = (LinearLayout) mainView.findViewById(R.id.front);
					Util.loadBitmapFromView(llComp, llComp.getWidth(), llComp.getHeight(), ResumoAtividadeActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String comp = "";
				// A non-null, non-empty submodality picks the share text; otherwise the modality
				// is used. The same choice is repeated in each share handler.
				if (atividade.getSubmodalidade() != null) {

					if (!atividade.getSubmodalidade().equals("")) {
						comp = Util.compartilhamentoPorModalidade(atividade.getSubmodalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
					} else {
						comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
					}
				} else {
					comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
				}
				Util.updateStatusWhatsApp(comp, mainView);
			}
		});
		ivCompEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LinearLayout llComp = (LinearLayout) mainView.findViewById(R.id.front);
					Util.loadBitmapFromView(llComp, llComp.getWidth(), llComp.getHeight(), ResumoAtividadeActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}

				String comp = "";
				if (atividade.getSubmodalidade() != null) {

					if (!atividade.getSubmodalidade().equals(""))
						comp = Util.compartilhamentoPorModalidade(atividade.getSubmodalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
					else
						comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());

				} else {
					comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
				}
				Util.shareEmail(comp, mainView);
			}
		});
		ivCompInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LinearLayout llComp = (LinearLayout) mainView.findViewById(R.id.front);
					Util.loadBitmapFromView(llComp, llComp.getWidth(), llComp.getHeight(), ResumoAtividadeActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String comp = "";
				if (atividade.getSubmodalidade() != null) {

					if (!atividade.getSubmodalidade().equals(""))
						comp = Util.compartilhamentoPorModalidade(atividade.getSubmodalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
					else
						comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());

				} else {
					comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
				}
				Util.shareInstagram(comp, mainView);
			}
		});
		ivCompTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// As with the other share targets, the summary card is rendered first; the
					// Twitter share is then passed a fixed file path together with the text.
					LinearLayout llComp = (LinearLayout) mainView.findViewById(R.id.front);
					Util.loadBitmapFromView(llComp, llComp.getWidth(), llComp.getHeight(), ResumoAtividadeActivity.this);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String comp = "";
				if (atividade.getSubmodalidade() != null) {

					if (!atividade.getSubmodalidade().equals(""))
						comp = Util.compartilhamentoPorModalidade(atividade.getSubmodalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
					else
						comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());

				} else {
					comp = Util.compartilhamentoPorModalidade(atividade.getModalidade(), atividade.getDistaceAsString(), atividade.getDurationAsString());
				}
				Util.share("com.twitter.android", "file:///sdcard/euAtleta/tmp.png", comp, mainView);
			}
		});

		llSalvar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				atualizaAtividade();
			}
		});

		// The map comes from the layout's MapFragment; the my-location layer is enabled so
		// getMyLocation and location-change callbacks can supply a position.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		map.setMyLocationEnabled(true);

		if (atividade.getLatLon() != null) {
			// The static list now refers to the activity's own list, so points appended later are
			// also in atividade when it is saved.
			directionPoints = atividade.getLatLon();
		} else {
			// not the points an earlier summary left in the static list
			directionPoints = new ArrayList<LatLng>();
		}
		// Three cases follow: a full route with more than one point, a single stored point, or no
		// points, in which case the device location is used.
		if (directionPoints.size() > 1) {
			// Já existe o path
			// Desenha o path
			writePolyline(directionPoints);

			// Start, finish and kilometre pins are looked up by name from the modality, e.g. "ic_"
			// + modality + "_pinopercurso".
			int icRouteStart = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercurso", "drawable", getPackageName());
			int icRouteEnd = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursochegada", "drawable", getPackageName());
			int icRouteKm = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursopontokm", "drawable", getPackageName());

			// Desenha o inicio
			map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icRouteStart)));

			// Desenha o fim
			map.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1)).icon(BitmapDescriptorFactory.fromResource(icRouteEnd)));

			// Desenha os kms
			for (int i = 0; i < atividade.getKmLatLon().size(); i++) {
				// Kilometre pins are numbered from 1 with the number drawn onto the pin image, so
				// the third entry in getKmLatLon is labelled "3".
				map.addMarker(new MarkerOptions().position(atividade.getKmLatLon().get(i)).icon(BitmapDescriptorFactory.fromBitmap(Util.writeTextOnDrawable(this, icRouteKm, String.valueOf(i + 1)))));
			}

			// Posiciona o mapa
			Builder builder = new LatLngBounds.Builder();
			for (LatLng ll : directionPoints) {
				builder.include(ll);
			}

			final LatLngBounds bounds = builder.build();

			// Ajusta o zoom
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 1);
			map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					map.moveCamera(cu);
					map.moveCamera(CameraUpdateFactory.zoomTo(16));
				}
			});
		} else if (directionPoints.size() == 1) {
			// Não existe o path
			// Temos apenas a posição inicial

			// Desenha o marker de posição inicial
			int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
			map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

			// Posiciona o mapa
			Builder builder = new LatLngBounds.Builder();
			builder.include(directionPoints.get(0));
			final LatLngBounds bounds = builder.build();

			// Ajusta o zoom
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 1);
			map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					map.moveCamera(cu);
					map.moveCamera(CameraUpdateFactory.zoomTo(16));
				}
			});
		} else {
			// With no stored points, the current location becomes the single point. Because the
			// list belongs to atividade, saving later uploads this point as the route.
			if (map.getMyLocation() != null) {

				// Temos a localização do usuário
				// Desenha o marker de posição inicial
				directionPoints.add(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));

				int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
				map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

				// Posiciona o mapa
				Builder builder = new LatLngBounds.Builder();
				builder.include(directionPoints.get(0));
				final LatLngBounds bounds = builder.build();

				// Ajusta o zoom
				final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 1);
				map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {
						map.moveCamera(cu);
						map.moveCamera(CameraUpdateFactory.zoomTo(16));
					}
				});
			} else {
				// Não temos localização no momento

				map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location location) {
						// Keeps at most one point: the first fix is added and each later fix
						// replaces it. The map is then cleared and the place pin redrawn at the
						// new position.
						if (directionPoints.size() == 1) {
							directionPoints.set(0, new LatLng(location.getLatitude(), location.getLongitude()));
						} else {
							if (directionPoints.size() == 0)
								directionPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
						}

						int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
						map.clear();
						map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

						// Posiciona o mapa
						Builder builder = new LatLngBounds.Builder();
						builder.include(directionPoints.get(0));
						final LatLngBounds bounds = builder.build();

						// Ajusta o zoom
						final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 1);
						map.setOnMapLoadedCallback(new OnMapLoadedCallback() {

							@Override
							public void onMapLoaded() {
								map.moveCamera(cu);
								map.moveCamera(CameraUpdateFactory.zoomTo(16));
							}
						});

					}
				});

			}
		}

		// The order matters. objetoUsuario fills itemPerfil, BRM reads it to set calorias, and
		// calculoCalorias divides calorias by 24. A profile that is fetched runs both on arrival.
		if (atividade.getDistance() != 0) {
			objetoUsuario();
			if (itemPerfil != null) {
				BRM();
				calculoCalorias();
			}
		} else {
			// An activity with zero distance gets no calorie estimate and no profile lookup.
			tvCalorias.setText("--.--");
		}
	}

	private void updateStatus(String status) {
		// Each call builds a new Facebook client and restores any token saved in this activity's
		// private preferences; prefs must be set before loadAccessToken reads it.
		facebook = new Facebook(APP_ID);
		prefs = getPreferences(MODE_PRIVATE);
		loadAccessToken();

		if (!facebook.isSessionValid()) {
			// create dialog for user to authenticate with facebook
			facebook.authorize(this, new String[] { "publish_stream" }, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					saveAccessToken();
				}

				@Override
				public void onFacebookError(FacebookError error) {
				}

				@Override
				public void onError(DialogError e) {
				}

				@Override
				public void onCancel() {
				}
			});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// perform facebook graph api request to post the status
		AsyncFacebookRunner fbRunner = new AsyncFacebookRunner(facebook);
		Bundle parameters = new Bundle();
		parameters.putString("message", status);
		fbRunner.request("me/feed", parameters, "POST", requestListener, null);

	}

	/**
	 * Listener class, must implement all methods contained in RequestListener
	 * interface
	 */
	private RequestListener requestListener = new RequestListener() {

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			showToast("URL mal formada");
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showToast("Problema de comunicação");
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			showToast("Recurso não existe");
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			showToast("Erro no Facebook: " + e.getLocalizedMessage());
		}

		@Override
		public void onComplete(String response, Object state) {
			showToast("Publicação realizada com sucesso");
		}
	};

	/**
	 * Show a short toast message on the UI Thread. Must be called from non-UI
	 * processing
	 */
	private void showToast(final String msg) {
		// Posts the toast to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ResumoAtividadeActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Save the access token information to a persistent storage
	 */
	private void saveAccessToken() {
		// Stores the current token and expiry in the activity's private preferences under
		// ACCESS_TOKEN and ACCESS_EXPIRES; loadAccessToken reads them back.
		SharedPreferences.Editor editor = prefs.edit();
		// save token
		editor.putString(ACCESS_TOKEN, facebook.getAccessToken());
		// save expiration date - long type
		editor.putLong(ACCESS_EXPIRES, facebook.getAccessExpires());
		// commit the edits
		editor.commit();
	}

	/**
	 * Load access token from persistent storage
	 */
	private void loadAccessToken() {
		// A null token or a zero expiry means nothing was saved, and the client keeps its own
		// values in that case.
		String accessToken = prefs.getString(ACCESS_TOKEN, null);
		// load expiration date - long type
		long expireDateInMillis = prefs.getLong(ACCESS_EXPIRES, 0L);

		if (accessToken != null) {
			facebook.setAccessToken(accessToken);
		}

		if (expireDateInMillis != 0) {
			facebook.setAccessExpires(expireDateInMillis);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_RESULT) {
			// After an edit returns, the activity is parsed again from this screen's own launching
			// intent, and time and distance are refreshed; an empty string shows the placeholder.
			atividade = gson.fromJson(getIntent().getStringExtra("atividade"), Atividade.class);
			((TextView) findViewById(R.id.tvTempo)).setText(atividade.getDurationAsString().isEmpty() ? "--.--" : atividade.getDurationAsString());
			((TextView) findViewById(R.id.tvDistancia)).setText(atividade.getDistaceAsString().isEmpty() ? "--.--" : atividade.getDistance() / 1000 + "");
		}

		// Other request codes are passed to the Facebook client's authorize callback, which relies
		// on updateStatus having created facebook.
		if (cont == 0 && requestCode != REQUEST_CODE_RESULT)
			facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void updateStatusTwitter(String conteudo, String url) {

		// conteudo and url go into the tweet intent URL as given, and the URL is opened with
		// ACTION_VIEW.
		String urlTwitter = "https://twitter.com/intent/tweet?text=" + conteudo + "&url=" + url + "";

		Uri webpage = Uri.parse(urlTwitter);

		Intent twitterIntent = new Intent(Intent.ACTION_VIEW, webpage);

		startActivity(twitterIntent);
	}

	public void updateStatusWhatsApp(String conteudo) {
		Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
		whatsappIntent.setType("text/plain");
		// Setting the package limits the send to WhatsApp; if it is not installed, the
		// ActivityNotFoundException is caught and nothing is shown.
		whatsappIntent.setPackage("com.whatsapp");

		whatsappIntent.putExtra(Intent.EXTRA_TEXT, conteudo);

		try {
			activity.startActivity(whatsappIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public void writePolyline(ArrayList<LatLng> directionPoints) {

		// The line colour is the "cat_" + modality colour resource, and the line is drawn 10 px
		// wide.
		int cor = getResources().getIdentifier("cat_" + atividade.getModalidade(), "color", getPackageName());

		PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(cor));
		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine.add(directionPoints.get(i));

		}
		// Removes the previous line so that only one route line is on the map.
		if (newPolyline != null) {
			newPolyline.remove();
		}
		newPolyline = map.addPolyline(rectLine);
	}

	private void calculoCalorias() {

		// calorias is a daily rate, so it is split into an hourly one: a base of 1680 gives 70 per
		// hour. With met 10 and a one-hour activity (3,600,000 ms), ceil(10 * 70 * 1) = 700, shown
		// as "700cal".
		double hourly_bmr = calorias / 24;
		// MET must run here so met reflects this activity's speed before the product is taken.
		MET();
		Double calcCalorias = Math.ceil(met * hourly_bmr * ((atividade.getDuration()) / 3600000));

		if (calcCalorias > 0) {
			// The "000" pattern pads to at least three digits, so 85 is shown as "085cal"; any
			// result that is not positive shows the placeholder.
			DecimalFormat df = new DecimalFormat("000");
			tvCalorias.setText(df.format(calcCalorias) + "cal");
		} else {
			tvCalorias.setText("--.--");
		}

	}

	/**
	 * Base daily calories from weight, height and age. A null or "M" sex uses the male
	 * coefficients, "F" uses the female ones, and any other value leaves calorias unchanged.
	 * Missing fields count as zero, and weight is divided by 1000 first. Example, male with peso
	 * 70000, altura 175, idade 30: 66.473 + 962.612 + 875.5775 - 202.65 = 1702.01.
	 */
	private void BRM() {

		double pesoPadrao = 0, bmrFemea, bmrHomem;
		int idadePadrao = 0, alturaPadrao = 0;

		if (itemPerfil.getSexo() != null && !itemPerfil.getSexo().equals("M")) {
			if (itemPerfil.getSexo().equals("F")) {
				bmrFemea = 655.0955 + (9.5634 * (itemPerfil.getPeso() != null ? (((double) itemPerfil.getPeso()) / 1000.0) : pesoPadrao)) + ((itemPerfil.getAltura() != null ? itemPerfil.getAltura() : alturaPadrao) * 1.8496)
						- ((itemPerfil.getIdade() != null ? itemPerfil.getIdade() : idadePadrao) * 4.6756);
				calorias = bmrFemea;
			}
		} else {
			bmrHomem = 66.4730 + (13.7516 * (itemPerfil.getPeso() != null ? (((double) itemPerfil.getPeso()) / 1000.0) : pesoPadrao)) + ((itemPerfil.getAltura() != null ? itemPerfil.getAltura() : alturaPadrao) * 5.0033)
					- ((itemPerfil.getIdade() != null ? itemPerfil.getIdade() : idadePadrao) * 6.7550);
			calorias = bmrHomem;
		}
	}

	private void MET() {

		// duration is in milliseconds, converted to hours for miles per hour
		mph = (atividade.getDistance() * 0.000621371192) / (atividade.getDuration() / 3600000);

		if (mph <= 0) {
			met = 0.0;
		}
		// The first upper bound that mph does not exceed picks met, e.g. 5.5 mph falls under 6.0
		// and gives 10.0; anything above 9.0 gives 16.0.
		if (mph <= 2.5) {
			met = 3.0;
		} else if (mph <= 3.0) {
			met = 3.3;
		} else if (mph <= 3.5) {
			met = 3.8;
		} else if (mph <= 4.5) {
			met = 5.0;
		} else if (mph <= 5.0) {
			met = 8.0;
		} else if (mph <= 6.0) {
			met = 10.0;
		} else if (mph <= 7.0) {
			met = 11.5;
		} else if (mph <= 8.0) {
			met = 13.5;
		} else if (mph <= 9.0) {
			met = 15.0;
		}

		else {
			met = 16.0;
		}
	}

	public void objetoUsuario() {

		// The profile is read from the app-wide "euAtletaSharedPreferences" file under "userData";
		// an empty string means no cached profile.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);
		String userData = prefs.getString("userData", "");

		// A profile cached under "userData" is used at once. Otherwise the fetch is asynchronous,
		// and itemPerfil is set only when the response arrives, after this method has returned;
		// the calories are worked out then.
		if (!userData.isEmpty()) {
			itemPerfil = gson.fromJson(userData, PerfilItens.class);

		} else {
			final String url = "https://api.sports-tracker.example/me";
			AsyncHttpClient client = new AsyncHttpClient();

			// The same identifying headers are sent when the activity is saved: the stored
			// euatleta_hash, an android origin and the versioned Accept type.
			client.addHeader("Content-Type", "application/x-www-form-urlencoded");
			client.addHeader("X-EUATLETA-ID", Util.getSharedPreference(getApplicationContext(), "euatleta_hash"));
			client.addHeader("X-Origin", "android");
			client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					try {
						JsonParser parser = new JsonParser();
						// The response must be a JSON object whose "user" member maps onto
						// PerfilItens. Once it is set, the calorie steps run here because onCreate
						// has already skipped them.
						JsonObject object = (JsonObject) parser.parse(response);
						JsonObject itens = object.getAsJsonObject("user");

						itemPerfil = gson.fromJson(itens, PerfilItens.class);
						BRM();
						calculoCalorias();
					} catch (Error erro) {
						Log.d("JSON", "Erro ao converter o json", erro);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					// A failed profile request is only logged, so the calorie field keeps whatever
					// text the layout gave it.
					Log.d("RESPOSTA", "response code = " + statusCode);
					Log.d("RESPOSTA", "header = " + headers);
					Log.d("RESPOSTA", "response binary = " + responseBody);

					super.onFailure(statusCode, headers, responseBody, error);
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a dialog with three choices: save and close, discard and return to
		// the activity screen, or close the dialog and stay.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			final Dialog d = new Dialog(ResumoAtividadeActivity.this);
			d.setTitle("Finalizar Atividade:");
			View v = inflater.inflate(R.layout.custom_dialog_end_atividade, null);
			((TextView) v.findViewById(R.id.tvFinalizar)).setText("Salvar Atividade");

			OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.tvFinalizar:
						// The save request is sent and the screen finishes at once. The response
						// handler also sets MainActivity.toDiary and calls finish when it arrives.
						atualizaAtividade();
						d.dismiss();
						MainActivity.toDiary = true;
						finish();
						break;
					case R.id.tvCancelar:
						d.dismiss();
						finish();
						Intent i = new Intent(ResumoAtividadeActivity.this, AtividadeActivity.class);
						startActivity(i);
						break;
					case R.id.tvFechar:
						d.dismiss();
						break;

					default:
						break;
					}
				}
			};
			v.findViewById(R.id.tvFinalizar).setOnClickListener(onClick);
			v.findViewById(R.id.tvCancelar).setOnClickListener(onClick);
			v.findViewById(R.id.tvFechar).setOnClickListener(onClick);

			d.setContentView(v);

			d.show();

		}
		// The method returns false for every key, including back.
		return false;
	}

	/**
	 * Atualiza os dados da atividade
	 **/
	public void atualizaAtividade() {
		pd = new ProgressDialog(context);
		pd.setMessage("salvando...");
		pd.show();

		// The route sent is the shared static list, so a position taken from the map in onCreate
		// is uploaded as the route.
		atividade.setLatLon(directionPoints);

		String url = "https://api.sports-tracker.example/activities/" + atividade.getUuid();

		MyAsyncHttpClient client = new MyAsyncHttpClient();
		RequestParams params = new RequestParams();

		// A LinkedHashSet keeps the first-seen order and drops repeated points: (1.5,2.0),
		// (1.5,2.0), (3.0,4.0) become "1.5,2.0" and "3.0,4.0".
		LinkedHashSet<String> routePoints = new LinkedHashSet<String>();

		if (atividade.getLatLon() != null) {
			for (int i = 0; i < atividade.getLatLon().size(); i++) {
				LatLng ll = atividade.getLatLon().get(i);
				routePoints.add(Double.toString(ll.latitude) + "," + Double.toString(ll.longitude));
			}
		}
		params.put("status", "1");
		params.put("submodality", atividade.getSubmodalidade());
		params.put("pace", atividade.getPaceAsString());
		// Distance is truncated to an int and duration is converted from milliseconds to whole
		// seconds, e.g. 1,830,500 ms becomes "1830".
		params.put("distance", (int) atividade.getDistance() + "");
		params.put("duration", (int) (atividade.getDuration() / 1000) + "");
		// The finish time is the start plus the duration in seconds, with no zone: a 10:00:00
		// start and 1830 s give 10:30:30.
		params.put("finished", new DateTime(atividade.getDate().getTime()).plusSeconds((int) (atividade.getDuration() / 1000)).toString("yyyy-MM-dd'T'HH:mm:ss"));
		params.put("route.points", routePoints);
		// privacy.share is sent only when the Facebook toggle is on, and then its value is "true".
		if (compFacebook) {
			params.put("privacy.share", compFacebook + "");
		}

		// An activity with no route points is sent as a place (is_place "true").
		if (routePoints.size() > 0) {
			params.put("is_place", "false");
		} else {
			params.put("is_place", "true");
		}

		if (atividade.getIdEvento() != null)
			params.put("event_id", atividade.getIdEvento());

		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("X-EUATLETA-ID", Util.getSharedPreference(context, "euatleta_hash"));
		client.addHeader("X-Origin", "android");
		client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");

		// Both outcomes hide the progress dialog, set MainActivity.toDiary and close the screen;
		// only a failure also shows an error toast.
		client.patch(context, url, params, "application/x-www-form-urlencoded", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.hide();
				MainActivity.toDiary = true;
				finish();
				Log.d("SUCCESS", "Status code = " + statusCode);
				Log.d("SUCCESS", "headers = " + headers);

				super.onSuccess(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				pd.hide();
				MainActivity.toDiary = true;
				finish();
				
				Toast.makeText(ResumoAtividadeActivity.context, "Houve um erro ao tentar salvar a atividade.", 1000).show();
				Log.d("FAILURE", "Status code = " + statusCode);
				Log.d("FAILURE", "headers = " + headers);

				super.onFailure(statusCode, headers, responseBody, error);
			}
		});
	}

	@Override
	protected void onResume() {
		// comScore foreground tracking is paired with onPause, so each resume is matched by an
		// exit when the screen pauses.
		comScore.onEnterForeground();
		super.onResume();
	}

	@Override
	protected void onPause() {
		comScore.onExitForeground();
		super.onPause();
	}
}
