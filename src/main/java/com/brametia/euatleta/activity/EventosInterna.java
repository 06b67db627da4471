/*
 * Shows one event's detail screen, taking the event from a JSON extra or, when opened from a
 * notification, fetching it by id over HTTP, and then building the view in montaEvento.
 * montaEvento parses the event's date into the static cal, which decides whether the join, leave
 * or completed button appears, and wires the join and unJoin listeners, which swap each other in
 * after a successful POST or DELETE. When the route has encoded points it draws a polyline with
 * start, end and numbered kilometre pins; otherwise it hides the map and shows the event picture.
 * setaParticipantes fills the avatars and counters and runs again after each membership change,
 * and going back resets the calendar list to its first page.
 */
package com.brametia.euatleta.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Eventos;
import com.brametia.euatleta.util.RoundedTransformation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.litesuits.android.log.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one event: date badge, join/leave button, route map or picture, participants
 * and sharing. cal is static, one Calendar shared by every instance.
 */
public class EventosInterna extends Activity implements Strings {

	/**
	 * Assigned in montaEvento only on the route branch; writePolyline and the map-capture path of
	 * shareFunction read it.
	 */
	GoogleMap map;
	/**
	 * Kept so writePolyline can remove the previous line before adding a new one, which leaves at
	 * most one route line on the map.
	 */
	Polyline newPolyline;
	/**
	 * Sport key spliced into drawable and color names such as "ic_" + sport + "_pinolocal" and
	 * "cat_" + sport; it stays "running" when the event has no sport.
	 */
	String modalidade = "running";
	/**
	 * join posts membership and unJoin deletes it; each success handler installs the other on
	 * joinUnjoin, so the one button toggles between the two.
	 */
	View.OnClickListener join;
	View.OnClickListener unJoin;
	ImageView joinUnjoin;
	int icJoinUnjoin;
	/**
	 * Resource id of the date badge, looked up by name: the white badge for non-participants, the
	 * orange one for participants.
	 */
	int icEvento;
	/**
	 * Holds the event's start time parsed in montaEvento; it is formatted for the month and hour
	 * labels and compared with the current time to choose the button state.
	 */
	static Calendar cal = Calendar.getInstance();
	View mainview;
	LayoutInflater inflator;
	Eventos evento;
	/**
	 * One client reused by every join and leave click; the headers are added on each click before
	 * the request is sent.
	 */
	AsyncHttpClient ac = new AsyncHttpClient();
	MapFragment mapaInvisivel;
	/**
	 * Event picture, shown only when there is no route; shareFunction captures it instead of the
	 * map in that case.
	 */
	ImageView thumb;
	/**
	 * Avatar URLs for the first three participants, written by the worker thread in
	 * setaParticipantes and read after that thread is joined.
	 */
	URL pictureUrl1;
	URL pictureUrl2;
	URL pictureUrl3;
	ImageView ivShare;
	/**
	 * True when montaEvento took the route branch; shareFunction uses it to choose map capture or
	 * picture capture.
	 */
	boolean temMapa;
	/**
	 * Non-null only when the intent carries the notification extra, which makes onCreate fetch the
	 * event instead of reading the evento extra.
	 */
	String extraEvento = null;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom action bar view holds the share icon; ivShare gets its listener later in
		// montaEvento, once evento exists.
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_HOME);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.ab_evento_interna, null);
		v.findViewById(R.id.layoutInicialCE).setBackgroundColor(
				getResources().getColor(R.color.basicOrange));
		ivShare = (ImageView) v.findViewById(R.id.ivShareIconEvento);
		actionbar.setCustomView(v);

		// mainview is the root for every later findViewById in this class.
		mainview = inflator.inflate(R.layout.activity_eventos_interna, null);
		setContentView(mainview);

		// se chamar a activity via notificacao
		extraEvento = getIntent().getStringExtra("notificacao");

		if (extraEvento != null) {
			Log.d("", "getIntent().getStringExtra(EventID) = "
					+ getIntent().getStringExtra("EventID"));
			// A separate client with its own headers fetches the event whose id is in the EventID
			// extra; montaEvento runs only inside the success callback, after evento is parsed.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams param = new RequestParams();
			param.put("device", "android");
			client.addHeader("X-Origin", "android");
			client.addHeader("X-EUATLETA-ID",
					Util.getSharedPreference(getApplicationContext(),
							"euatleta_hash"));
			client.addHeader("Accept",
					"application/vnd.globo.euatleta.api-v2.0+json");

			client.get("https://api.sportsapp.example/events/"
					+ getIntent().getStringExtra("EventID"), param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {

							Gson gson = new Gson();
							Log.d("", "resposta = " + response);
							JSONObject eventos = new JSONObject();

							// The event object is read from the "event" key of the response body
							// before Gson maps it to Eventos.
							try {
								eventos = new JSONObject(response)
										.optJSONObject("event");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							evento = gson.fromJson(eventos.toString(),
									Eventos.class);
							Log.d("", "eventos.toString() = "
									+ eventos.toString());
							Log.d("", "evento2 = " + evento);

							montaEvento();

						}

						// On failure the status is only logged and montaEvento is not called, so
						// the views stay unfilled.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

							Log.d("", statusCode + "");
							super.onFailure(statusCode, headers, responseBody,
									error);

						}

					});

		} else {

			// Normal path: the caller passes the whole event serialized as JSON in the "evento"
			// extra.
			Gson gson = new Gson();

			evento = gson.fromJson(getIntent().getStringExtra("evento"),
					Eventos.class);
			montaEvento();
		}

	}

	/**
	 * The up arrow does the same reset as the back key in onKeyDown; any other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Going up, like the back key, reloads the calendar from its first page.
			CalendarioEventos.page = 0;
			CalendarioEventos.executaTask();
			onBackPressed();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Builds the whole detail view from evento and does nothing when evento is null. It must run
	 * after evento is set, which in the notification path happens only in the HTTP callback.
	 */
	@SuppressWarnings("deprecation")
	public void montaEvento() {

		Log.d("", "evento = " + evento);

		if (evento != null) {

			ivShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareFunction(v, evento);
				}
			});

			TextView tvDia = (TextView) mainview.findViewById(R.id.dtDiaInterna);
			TextView tvMes = (TextView) mainview.findViewById(R.id.dtMesInterna);

			// icone da data: laranja se o usuario participa do evento
			icEvento = mainview.getContext().getResources()
					.getIdentifier("evento_branco", "drawable",
							mainview.getContext().getPackageName());
			tvDia.setTextColor(Color.BLACK);
			tvMes.setTextColor(Color.BLACK);
			// isParticipante is a Boolean that may be null; null counts as not participating.
			if (evento.isParticipante() != null && evento.isParticipante()) {
				icEvento = mainview.getContext().getResources()
						.getIdentifier("evento_laranja", "drawable",
								mainview.getContext().getPackageName());
				tvDia.setTextColor(Color.WHITE);
				tvMes.setTextColor(Color.WHITE);
			}
			Picasso.with(mainview.getContext()).load(icEvento)
					.into((ImageView) mainview.findViewById(R.id.ic_dtEvento));

			TextView tvNome = (TextView) mainview.findViewById(R.id.nomeEvento);
			TextView tvRange = (TextView) mainview
					.findViewById(R.id.rangeEvento);
			TextView tvHora = (TextView) mainview.findViewById(R.id.horaEvento);
			TextView tvPrice = (TextView) mainview
					.findViewById(R.id.priceEvento);
			TextView tvSite = (TextView) mainview.findViewById(R.id.siteEvento);

			Log.d("", "evento = " + evento.getEvId());

			// The date string is split on "-", then the third piece on "T" and its time on ":". A
			// month "06" becomes 5 because Calendar months start at 0, and a time "07:30" gives
			// hour 7 and minute 30. Seconds and milliseconds are not set, so they keep whatever
			// cal held before.
			cal.set(Calendar.YEAR,
					Integer.parseInt(evento.getDataEvento().split("-")[0]
							.toString()));
			cal.set(Calendar.MONTH,
					Integer.parseInt(evento.getDataEvento().split("-")[1]
							.toString()) - 1);
			cal.set(Calendar.DAY_OF_MONTH,
					Integer.parseInt(evento.getDataEvento().split("-")[2]
							.split("T")[0].toString()));
			cal.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(evento.getDataEvento().split("-")[2]
							.split("T")[1].split(":")[0].toString()));
			cal.set(Calendar.MINUTE,
					Integer.parseInt(evento.getDataEvento().split("-")[2]
							.split("T")[1].split(":")[1].toString()));

			// The month label comes from cal in the default locale, upper-cased; the day label
			// below uses the raw day digits, so "05" keeps its leading zero.
			tvMes.setText(new SimpleDateFormat("MMM").format(cal.getTime())
					.toUpperCase());

			tvDia.setText(evento.getDataEvento().split("-")[2].split("T")[0]);

			// Ranges are joined with ", ": {"5km", "10km"} gives "5km, 10km"; a null array leaves
			// the label empty.
			String range = "";
			if (evento.getRanges() != null) {
				for (int i = 0; i < evento.getRanges().length; i++) {
					if (i == 0) {
						range += evento.getRanges()[i];
					} else {
						range += ", " + evento.getRanges()[i];
					}
				}
			}

			tvNome.setText(evento.getNome());
			tvRange.setText(range);
			tvHora.setText(new SimpleDateFormat("HH:mm").format(cal.getTime())
					.toUpperCase());
			tvPrice.setText(evento.getPrice());
			tvSite.setText("Site oficial");

			// Opens the event link through ACTION_VIEW; with a null link the tap does nothing.
			tvSite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (evento.getLink() != null) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(evento.getLink()));
						startActivity(browserIntent);
					}
				}
			});

			// calendar is the current time when the view is built, compared with cal below to pick
			// the button state.
			final Calendar calendar = Calendar.getInstance();

			join = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The user hash is read from the private preferences file at click time, so
					// the header uses whatever hash is stored when the button is tapped.
					ac.addHeader("Content-Type",
							"application/x-www-form-urlencoded");
					ac.addHeader("X-Origin", "android");
					ac.addHeader("Accept",
							"application/vnd.globo.euatleta.api-v2.0+json");
					ac.addHeader(
							"X-EUATLETA-ID",
							getSharedPreferences("euAtletaSharedPreferences",
									Context.MODE_PRIVATE).getString(
									"euatleta_hash", ""));

					RequestParams param = new RequestParams();
					// The POST body carries only event_id.
					param.add("event_id", evento.getEvId());
					ac.post("https://api.sportsapp.example/me/events", param,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {

									// After a successful join the button becomes leave, the badge
									// turns orange with white text, the listener switches to
									// unJoin and the participant block is rebuilt.
									icJoinUnjoin = mainview
											.getContext()
											.getResources()
											.getIdentifier(
													"button_leave",
													"drawable",
													mainview.getContext()
															.getPackageName());
									Picasso.with(mainview.getContext())
											.load(icJoinUnjoin)
											.into(joinUnjoin);

									icEvento = mainview
											.getContext()
											.getResources()
											.getIdentifier(
													"evento_laranja",
													"drawable",
													mainview.getContext()
															.getPackageName());

									tvDia.setTextColor(Color.WHITE);
									tvMes.setTextColor(Color.WHITE);
									Picasso.with(mainview.getContext())
											.load(icEvento)
											.into((ImageView) mainview
													.findViewById(R.id.ic_dtEvento));

									joinUnjoin.setOnClickListener(unJoin);
									setaParticipantes();
								}

								// A failure only logs; the button keeps its current image and
								// listener.
								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Log.d("RESPOSTA", "response code = "
											+ statusCode);
									Log.d("RESPOSTA", "header = " + headers);
									Log.d("RESPOSTA", "response binary = "
											+ responseBody);
									super.onFailure(statusCode, headers,
											responseBody, error);
								}
							});
				}
			};

			unJoin = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ac.addHeader("Content-Type",
							"application/x-www-form-urlencoded");
					ac.addHeader(
							"X-EUATLETA-ID",
							getSharedPreferences("euAtletaSharedPreferences",
									Context.MODE_PRIVATE).getString(
									"euatleta_hash", ""));
					ac.addHeader("X-Origin", "android");
					ac.addHeader("Accept",
							"application/vnd.globo.euatleta.api-v2.0+json");
					// Leaving is a DELETE on the event id path, with no body.
					ac.delete(
							"https://api.sportsapp.example/me/events/" + evento.getEvId(),
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {

									// Mirror of the join success: join image, white badge with
									// black text, listener back to join.
									icJoinUnjoin = mainview
											.getContext()
											.getResources()
											.getIdentifier(
													"button_join",
													"drawable",
													mainview.getContext()
															.getPackageName());
									Picasso.with(mainview.getContext())
											.load(icJoinUnjoin)
											.into(joinUnjoin);

									icEvento = mainview
											.getContext()
											.getResources()
											.getIdentifier(
													"evento_branco",
													"drawable",
													mainview.getContext()
															.getPackageName());
									tvDia.setTextColor(Color.BLACK);
									tvMes.setTextColor(Color.BLACK);
									Picasso.with(mainview.getContext())
											.load(icEvento)
											.into((ImageView) mainview
													.findViewById(R.id.ic_dtEvento));

									joinUnjoin.setOnClickListener(join);

									setaParticipantes();

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Log.d("RESPOSTA", "response code = "
											+ statusCode);
									Log.d("RESPOSTA", "header = " + headers);
									Log.d("RESPOSTA", "response binary = "
											+ responseBody);
									super.onFailure(statusCode, headers, responseBody,
											error);
								}
							});
				}
			};

			// A future event gets join or leave depending on participation; a past event gets the
			// completed image and no listener; when now equals cal to the millisecond neither
			// branch runs.
			joinUnjoin = (ImageView) mainview.findViewById(R.id.joinUnjoin);
			if (calendar.getTime().before(cal.getTime())) {

				if (evento.isParticipante() != null && evento.isParticipante()) {

					icJoinUnjoin = mainview
							.getContext()
							.getResources()
							.getIdentifier("button_leave", "drawable",
									mainview.getContext().getPackageName());

					Picasso.with(mainview.getContext()).load(icJoinUnjoin)
							.into(joinUnjoin);

					joinUnjoin.setOnClickListener(unJoin);

				} else {

					icJoinUnjoin = mainview.getContext().getResources()
							.getIdentifier("button_join", "drawable",
									mainview.getContext().getPackageName());

					Picasso.with(mainview.getContext()).load(icJoinUnjoin)
							.into(joinUnjoin);
					joinUnjoin.setOnClickListener(join);

				}
			} else {
				if (calendar.getTime().after(cal.getTime())) {

					icJoinUnjoin = mainview
							.getContext()
							.getResources()
							.getIdentifier("button_complete", "drawable",
									mainview.getContext().getPackageName());

					Picasso.with(mainview.getContext()).load(icJoinUnjoin)
							.into(joinUnjoin);
				}
			}

			thumb = (ImageView) mainview.findViewById(R.id.imagemEvento);

			// A route without encoded points hides the map fragment's view and shows the event
			// picture instead.
			if (evento.getRoute().getPoints() == null) {
				mapaInvisivel = (MapFragment) getFragmentManager()
						.findFragmentById(R.id.mapEvento);
				mapaInvisivel.getView().setVisibility(View.GONE);

				Picasso.with(mainview.getContext())
						.load(evento.getImagemEvento()).into(thumb);

				temMapa = false;

			} else {
				thumb.setVisibility(View.GONE);
				temMapa = true;
				map = ((MapFragment) getFragmentManager().findFragmentById(
						R.id.mapEvento)).getMap();
				map.setMyLocationEnabled(true);

				ArrayList<LatLng> points = new ArrayList<LatLng>();

				if (evento.getRoute().getPoints() != null) {
					// Util.decodePoly turns the encoded point string into coordinates, and the
					// result is cast to ArrayList.
					points = (ArrayList<LatLng>) Util.decodePoly(evento.getRoute().getPoints());
				}

				if (evento.getEsporte() != null) {
					modalidade = evento.getEsporte();
				}

				// Two or more points make a route with a polyline, start and end pins, numbered
				// kilometre pins and a camera fit; exactly one point is drawn as a single place
				// pin below; zero points add nothing to the visible map.
				if (points.size() > 1) {

					writePolyline(points);

					// Icons are found by sport name, and getIdentifier returns 0 when no drawable
					// has that name.
					int icRouteStart = getResources().getIdentifier(
							"ic_" + modalidade + "_pinopercursolargada",
							"drawable", getPackageName());
					int icRouteEnd = getResources().getIdentifier(
							"ic_" + modalidade + "_pinopercursochegada",
							"drawable", getPackageName());
					int icRouteKm = getResources().getIdentifier(
							"ic_" + modalidade + "_pinopercursopontokm",
							"drawable", getPackageName());

					map.addMarker(new MarkerOptions().position(points.get(0))
							.icon(BitmapDescriptorFactory
									.fromResource(icRouteStart)));

					map.addMarker(new MarkerOptions()
							.position(points.get(points.size() - 1))
							.icon(BitmapDescriptorFactory
									.fromResource(icRouteEnd)));

					// Each position from Util.setMarkerKM gets a pin with its 1-based index drawn
					// on the kilometre icon, so the third one reads "3"; pins are added only when
					// there are at least two positions.
					ArrayList<LatLng> pointsKm = Util.setMarkerKM(points);

					if (pointsKm.size() > 1) {
						for (int i = 0; i < pointsKm.size(); i++) {
							map.addMarker(new MarkerOptions()
									.position(pointsKm.get(i))
									.icon(BitmapDescriptorFactory
											.fromBitmap(Util
													.writeTextOnDrawable(this,
															icRouteKm,
															String.valueOf(i + 1)))));
						}
					}

					// The bounds cover every route point, not only the pinned ones.
					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					// pan to see all markers on map
					for (LatLng ll : points) {
						builder.include(ll);
					}
					LatLngBounds bounds = builder.build();

					// padding of 100 pixels around markers when fully zoomed
					// out
					int padding = 100;
					// newLatLngBounds needs the map to be laid out, so the camera move waits for
					// the map-loaded callback.
					final CameraUpdate cu = CameraUpdateFactory
							.newLatLngBounds(bounds, padding);
					map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

						@Override
						public void onMapLoaded() {
							map.animateCamera(cu);
						}
					});

				}

				if (points.size() == 1) {

					int icPlace = getResources().getIdentifier(
							"ic_" + modalidade + "_pinolocal", "drawable",
							getPackageName());

					map.addMarker(new MarkerOptions().position(points.get(0))
							.icon(BitmapDescriptorFactory
									.fromResource(icPlace)));

					// Bounds built from the single point; the camera move again waits until the
					// map has loaded.
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					builder.include(points.get(0));
					LatLngBounds bounds = builder.build();

					// padding of 12 pixels around the marker
					int padding = 12;
					final CameraUpdate cu = CameraUpdateFactory
							.newLatLngBounds(bounds, padding);
					map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

						@Override
						public void onMapLoaded() {
							map.animateCamera(cu);
						}
					});

				}

			}

			// Participants are filled after either the picture branch or the map branch.
			setaParticipantes();
		}

	}

	/**
	 * Shows a list dialog built from APPS_TO_SHARE_NAME, and the chosen index picks the target.
	 * Before any target runs, the map or the event picture is captured through Util, depending on
	 * temMapa.
	 */
	public void shareFunction(final View v, final Eventos evento) {

		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Compartilhar");
		builder.setItems(APPS_TO_SHARE_NAME,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (temMapa) {
							Util.captureMapScreen(map);
						} else {

							try {
								Util.loadBitmapFromView(thumb,
										thumb.getWidth(), thumb.getHeight(),
										EventosInterna.this);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

						// Cases 0 to 4 must stay in the same order as APPS_TO_SHARE_NAME; any
						// other index does only the capture.
						switch (which) {

						case 0:
							// FACEBOOK
							String mensagemFB = "Vai encarar? " + evento.getNome()
								+ " " + evento.getLink() + " #euatleta";

					    	    // The activity is started from the application context, which
					    	    // needs FLAG_ACTIVITY_NEW_TASK; the whole message travels in the
					    	    // url_to_share extra.
					    	    Intent fbShareIntent = new Intent(v.getContext(), ActivityFacebook.class);
					    	    fbShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    	    fbShareIntent.putExtra("share", true);
					    	    fbShareIntent.putExtra("url_to_share", mensagemFB);

					    	    EventosInterna.this.getApplicationContext().startActivity(fbShareIntent);

							break;
						case 1:
							// WHATSAPP
							String mensagemWA = "Vai encarar? " + evento.getNome() + " "
									+ evento.getLink() + " #euatleta";

							Util.updateStatusWhatsApp(mensagemWA, v);

							break;
						case 2:
							// TWITTER
							String mensagemTW = "Vai encarar? " + evento.getNome() + " "
									+ evento.getLink();

							// This is the only target given an explicit image file path along with
							// the message.
							Util.share("com.twitter.android",
									"file:///sdcard/euAtleta/tmp.png",
									mensagemTW, v);

							break;
						case 3:
							// INSTAGRAM
							String mensagemIG = "Vai encarar? " + evento.getNome() + " "
									+ evento.getLink();

							Util.shareInstagram(mensagemIG, v);
							break;
						case 4:
							// EMAIL
							String mensagemMAIL = "Vai encarar? " + evento.getNome() + " "
									+ evento.getLink();

							Util.shareEmail(mensagemMAIL, v);
							break;
						}
					}
				});
		builder.show();
	}

	/**
	 * Draws directionPoints as a 10-pixel line in the sport's color and replaces any earlier line
	 * held in newPolyline; map must already be set.
	 */
	public void writePolyline(ArrayList<LatLng> directionPoints) {

		int cor;

		if (evento.getEsporte() != null) {
			modalidade = evento.getEsporte();
		}

		// The color is looked up by name at runtime, so each sport value needs a matching "cat_"
		// color resource.
		cor = getResources().getIdentifier("cat_" + modalidade, "color",
				getPackageName());

		PolylineOptions rectLine = new PolylineOptions().width(10)
				.color(getResources().getColor(cor));

		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine.add(directionPoints.get(i));
		}
		// Adding route on the map
		if (newPolyline != null)
			newPolyline.remove();

		newPolyline = map.addPolyline(rectLine);
	}

	/**
	 * The back key resets the calendar list to page 0 and reruns its task; the event is still
	 * passed to the superclass so normal back handling proceeds.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CalendarioEventos.page = 0;
			CalendarioEventos.executaTask();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads an avatar into iv resized to 80 by 80 pixels with RoundedTransformation, showing
	 * ic_usuario until the image arrives.
	 */
	private void setImageFacebookFriends(ImageView iv, URL url) {

		Picasso.with(this).load(url.toString())
				.placeholder(R.drawable.ic_usuario).resize(80, 80)
				.transform(new RoundedTransformation(400, 0)).into(iv);

	}

	/**
	 * Rebuilds the participants block from evento.getParticipantes: a headline with the count, up
	 * to three avatars and a counter for the rest. The avatar URLs are built on a worker thread
	 * from each participant id, then loaded on the calling thread under a progress dialog.
	 */
	public void setaParticipantes() {

		if (evento.getParticipantes().length > 0) {
			LinearLayout pessoa04 = (LinearLayout) mainview
					.findViewById(R.id.pessoaEvento04);
			TextView tvPessoasAqui = (TextView)mainview.findViewById(R.id.tvPessoaEvento04);
			mainview.findViewById(R.id.grupoPessoasEventoAqui)
					.setVisibility(View.VISIBLE);
			TextView tvIndicador = (TextView) mainview
					.findViewById(R.id.indicadorPessoasEventoAqui);

			// The counter is the total minus the three avatars, and it is shown only when that
			// result is above 0. With 8 participants it shows "5". With 3 participants the result
			// is 0 and the counter is hidden.
			String totalPessoas = evento.getParticipantes().length - 3 + "";

			// The headline shows the full count, so eight ids give 8 here while the counter shows
			// 5.
			tvIndicador.setText(evento.getParticipantes().length
					+ " PESSOAS VÃO PARTICIPAR DESSE EVENTO");

			if (Integer.parseInt(totalPessoas) > 0) {
				pessoa04.setVisibility(View.VISIBLE);
				tvPessoasAqui.setVisibility(View.VISIBLE);
				tvPessoasAqui.setText(totalPessoas);
			} else {
				pessoa04.setVisibility(View.GONE);
				tvPessoasAqui.setVisibility(View.GONE);
			}

			// The dialog cannot be cancelled by the user and is dismissed after the avatar loads
			// have been started.
			final ProgressDialog pd = new ProgressDialog(mainview.getContext());
			pd.setMessage("aguarde...");
			pd.setCancelable(false);
			pd.show();

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						try {

							// Each URL is the graph picture endpoint for the participant id, with
							// the id inserted as it is.
							pictureUrl1 = new URL("https://graph.facebook.com/"
									+ evento.getParticipantes()[0]
									+ "/picture?type=normal");

							if (evento.getParticipantes().length > 1) {
								pictureUrl2 = new URL(
										"https://graph.facebook.com/"
												+ evento.getParticipantes()[1]
												+ "/picture?type=normal");
							}

							if (evento.getParticipantes().length > 2) {
								pictureUrl3 = new URL(
										"https://graph.facebook.com/"
												+ evento.getParticipantes()[2]
												+ "/picture?type=normal");
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			thread.start();
			try {
				// join blocks the UI thread until the URLs exist. It also guarantees that the
				// pictureUrl fields written by the worker are visible here.
				thread.join();
				ImageView pessoa01 = (ImageView) mainview
						.findViewById(R.id.pessoaEvento01);
				setImageFacebookFriends(pessoa01, pictureUrl1);

				// pictureUrl2 and pictureUrl3 may still hold values from an earlier call, so
				// they are read only when that participant index exists.
				if (evento.getParticipantes().length > 1) {
					ImageView pessoa02 = (ImageView) mainview
							.findViewById(R.id.pessoaEvento02);
					setImageFacebookFriends(pessoa02, pictureUrl2);
				}

				if (evento.getParticipantes().length > 2) {
					ImageView pessoa03 = (ImageView) mainview
							.findViewById(R.id.pessoaEvento03);
					setImageFacebookFriends(pessoa03, pictureUrl3);
				}
				pd.dismiss();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// With no participants only the counter text is hidden here; the block below hides the
			// rest.
			mainview.findViewById(R.id.tvPessoaEvento04).setVisibility(View.GONE);
		}
	

		// Hides the headline, the avatar group and the divider when the list is empty.
		if (evento.getParticipantes().length == 0) {
			TextView tvIndicador = (TextView) mainview
					.findViewById(R.id.indicadorPessoasEventoAqui);
			LinearLayout grupoPessoasAqui = (LinearLayout) mainview
					.findViewById(R.id.grupoPessoasEventoAqui);
			LinearLayout lnDivisor2 = (LinearLayout) mainview
					.findViewById(R.id.divisorEventos2);

			tvIndicador.setVisibility(View.GONE);
			grupoPessoasAqui.setVisibility(View.GONE);
			lnDivisor2.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Analytics foreground and background calls bracket the time this screen is visible.
	 */
	@Override
	protected void onResume() {
		comScore.onEnterForeground();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pairs with the foreground call in onResume.
		comScore.onExitForeground();
		super.onPause();
	};

}
