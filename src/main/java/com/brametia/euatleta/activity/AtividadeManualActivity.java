/*
 * Shows one activity record received as JSON in the intent and lets the user adjust it before
 * passing it on to ResumoAtividadeActivity. onCreate parses the record, fills the duration,
 * distance and place fields, and draws either a route, a single place pin or the device location,
 * depending on how many points the record carries. The duration picker, the Foursquare venue
 * search dialog and the Salvar button all write back into the same atividade object and the static
 * directionPoints list. Salvar reads the field texts back into the record, serializes it and
 * starts the summary screen, but only when the static uuid is non-null. The back key opens a
 * dialog offering to finish, discard or stay.
 */
package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.helper.SecondsTimePickerDialog;
import com.brametia.euatleta.helper.TimePicker;
import com.brametia.euatleta.manager.Lists;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
import com.brametia.euatleta.model.Foursquare;
import com.brametia.euatleta.util.Mask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Implementing Strings lets its constants, such as MODALIDADES_COM_TRACKING, be used here without
 * a qualifier.
 */
public class AtividadeManualActivity extends Activity implements Strings {

    EditText etLocal;
    /**
     * The picker's current hours, minutes and seconds: seeded from the record's duration in
     * onCreate, handed to the picker as its start values, and replaced whenever the user sets a
     * new time.
     */
    int           hour     = 0;
    int           minute   = 0;
    int           second   = 0;
    /**
     * Static, so the points are shared with any other copy of this activity. onCreate takes the
     * incoming activity's route, or a new empty list when it has none.
     */
    public static ArrayList<LatLng> directionPoints = new ArrayList<LatLng>();
    static final int REQUEST_CODE_FSQ_CONNECT = 0;
    /**
     * The route line currently on the map, kept so that writePolyline can remove it before drawing
     * a replacement, leaving at most one route line.
     */
    Polyline      newPolyline;
    GoogleMap     map;
    Gson          gson     = new Gson();
    /**
     * The record being edited. It is parsed in onCreate and then changed by the picker, the venue
     * choice, Salvar and the back dialog before being serialized back to JSON.
     */
    Atividade     atividade;
    /**
     * The action bar view's context, used later for the error toast and the back-key dialog.
     */
    Context       ctx;
    /**
     * No code in this class assigns this. Salvar forwards the record only when it is non-null and
     * otherwise shows an error toast.
     */
    public static String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionbar.setIcon(android.R.color.transparent);

        // The home icon is hidden by hiding its parent view, so only the custom title view shows
        // in the action bar.
        View homeIcon = findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);

        // Kept in a field because onKeyDown inflates the end-of-activity dialog with it, which
        // relies on onCreate having run first.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.ab_noticia_interna_custom, null);
        OnClickListener onClick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ivIcone:
                        AtividadeManualActivity.this.finish();
                        break;

                    default:
                        break;
                }

            }
        };
        v.findViewById(R.id.ivIcone).setOnClickListener(onClick);
        v.findViewById(R.id.ivShareIcon).setVisibility(View.GONE);
        v.findViewById(R.id.ivIcone).setVisibility(View.GONE);
        TextView tvTitulo = (TextView) v.findViewById(R.id.textView1);
        tvTitulo.setText("Dados do Registro");
        actionbar.setCustomView(v);
        ctx = v.getContext();

        setContentView(R.layout.activity_atividade_manual);

        // The intent must carry an "atividade" JSON extra, because every following step
        // dereferences the parsed record without a null check.
        atividade = gson.fromJson(getIntent().getStringExtra("atividade"), Atividade.class);
        ((EditText) findViewById(R.id.etTime)).setText(getIntent().getStringExtra("dataFormatada"));

        final EditText etDuration = (EditText) findViewById(R.id.etDuration);
        final EditText etDistance = (EditText) findViewById(R.id.etDistance);
        etLocal = (EditText)findViewById(R.id.etPlace);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(etDistance.getWindowToken(), 0);

        // Keeps the keyboard from opening when the screen appears. The distance field can still
        // take focus if its modality allows editing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etDuration.setText(atividade.getDurationAsString());
        // The duration is never typed; it changes only through the picker that opens on click.
        etDuration.setFocusable(false);
        etDuration.setFocusableInTouchMode(false);
        etLocal.setText(getIntent().getStringExtra("local"));

        // Duration is stored in milliseconds, so it is converted to seconds and split into parts.
        // For example, 3,725,000 ms is 3725 s, giving hour 1, minute (3725 - 3600) / 60 = 2 and
        // second 3725 - 3600 - 120 = 5.
        Double time = (atividade.getDuration() / 1000.0);

        // A zero or negative duration leaves the picker starting at 00:00:00.
        if (time > 0) {
            hour = (int) (time / 3600);
            minute = ((int) (time - (hour * 3600))) / 60;
            second = (int) (time - ((hour * 3600) + (minute * 60)));
        }
        else {
            hour = 0;
            minute = 0;
            second = 0;
        }

        etDuration.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                SecondsTimePickerDialog d = new SecondsTimePickerDialog(view.getContext(), new SecondsTimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker picker, int h, int m, int s) {
                        hour = h;
                        minute = m;
                        second = s;

                        // Each part is padded to two digits and joined with apostrophes, so h=1,
                        // m=2, s=5 shows as 01'02'05''. Salvar later splits this exact form on the
                        // apostrophe.
                        String hh;
                        if (h < 10) {
                            hh = "0" + h;
                        }
                        else {
                            hh = h + "";
                        }

                        String mm;
                        if (m < 10) {
                            mm = "0" + m;
                        }
                        else {
                            mm = m + "";
                        }

                        String ss;
                        if (s < 10) {
                            ss = "0" + s;
                        }
                        else {
                            ss = s + "";
                        }

                        etDuration.setText(hh + "'" + mm + "'" + ss + "''");

                        // duration is kept in milliseconds
                        atividade.setDuration((h * 60 * 60 + m * 60 + s) * 1000);

                    }
                }, AtividadeManualActivity.this.hour, AtividadeManualActivity.this.minute, AtividadeManualActivity.this.second, true);
                // Relabels the positive button "OK" and lets the dialog itself handle the click.
                d.setButton(TimePickerDialog.BUTTON_POSITIVE, "OK", d);
                d.show();
            }
        });

        // Grouping follows the default locale. In a locale that groups with commas, a distance of
        // 12345 shows as "12,345m", and Salvar's digit filter turns that back into 12345.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        etDistance.setText(formatter.format(atividade.getDistance()) + "m");

        // Only modalities listed in MODALIDADES_COM_TRACKING get an editable, masked distance
        // field. For any other modality the field cannot take focus.
        if (Lists.contains(MODALIDADES_COM_TRACKING, atividade.getModalidade())) {
            etDistance.addTextChangedListener(Mask.mask(etDistance));
            etDistance.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Moves the cursor to the end of the text so that typing continues after the
                    // existing digits.
                    etDistance.setSelection(etDistance.getText().length());
                }
            });
        }
        else {
            etDistance.setFocusable(false);
            etDistance.setFocusableInTouchMode(false);
        }

        ImageView ivModalidade = (ImageView) findViewById(R.id.ivModalidade);

        // getIdentifier returns 0 when no drawable has that name, so the Portuguese modality name
        // is tried first and the plain modality name is the fallback.
        Integer icCat = getApplicationContext().getResources().getIdentifier("ic_" + atividade.getModalidadePt(), "drawable", getApplicationContext().getPackageName());
        Log.d("", "icCat = " + icCat);
        if (icCat != 0) {
            Picasso.with(getApplicationContext()).load(icCat).into(ivModalidade);
        }
        else {
            icCat = getApplicationContext().getResources().getIdentifier("ic_" + atividade.getModalidade(), "drawable", getApplicationContext().getPackageName());
            Picasso.with(getApplicationContext()).load(icCat).into(ivModalidade);
        }

        // These lines overwrite the texts set above with the stored string forms. A stored "0km"
        // is shown as "0.0", and an empty distance string is also shown as "0.0". A distance
        // formatted in kilometres keeps the metre text set above, which Salvar reads as metres.
        if(atividade.getDurationAsString()!=null)
            etDuration.setText(atividade.getDurationAsString().isEmpty() ?"0": atividade.getDurationAsString());
        if(atividade.getDistaceAsString()!=null){
            if(atividade.getDistaceAsString().equals("0km"))
                etDistance.setText("0.0");
            else if(!atividade.getDistaceAsString().endsWith("km"))
                etDistance.setText(atividade.getDistaceAsString().isEmpty() ?"0.0": atividade.getDistaceAsString());
        }
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        // Turns on the my-location layer, which the no-points branch below relies on for
        // getMyLocation and for location-change callbacks.
        map.setMyLocationEnabled(true);

        // The field now refers to the record's own list, so later add and set calls on
        // directionPoints also change atividade's route.
        if(atividade.getLatLon()!=null)
            directionPoints = atividade.getLatLon();
        else
            directionPoints = new ArrayList<LatLng>();

        // There are three cases: two or more points draw a route with start, end and kilometre
        // pins; one point gets a place pin; no points fall back to the device location.
        if (directionPoints.size() > 1) {
            // Pin drawables are looked up by modality-specific names; each lookup yields 0 if no
            // drawable has that name.
            int icRouteStart = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercurso", "drawable", getPackageName());
            int icRouteEnd = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursochegada", "drawable", getPackageName());
            int icRouteKm = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursopontokm", "drawable", getPackageName());
            writePolyline(directionPoints);

            map.addMarker(new MarkerOptions().position(directionPoints.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(icRouteStart)));

            map.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size() - 1))
                    .icon(BitmapDescriptorFactory.fromResource(icRouteEnd)));

            // one numbered marker per kilometre
            for (int i = 0; i < atividade.getKmLatLon().size(); i++) {
                // Labels start at 1, so the first entry of getKmLatLon is drawn as kilometre "1"
                // on the kilometre pin image.
                map.addMarker(new MarkerOptions().position(atividade.getKmLatLon().get(i))
                        .icon(BitmapDescriptorFactory.fromBitmap(Util.writeTextOnDrawable(this, icRouteKm, String.valueOf(i + 1)))));
            }

            // The bounds take in every route point and are applied with 1 pixel of padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng ll : directionPoints) {
                builder.include(ll);
            }
            LatLngBounds bounds = builder.build();
            final CameraUpdate cuFinal = CameraUpdateFactory.newLatLngBounds(bounds, 1);

            // The camera is moved only after the map has loaded, because a bounds-based update
            // needs the map's size. The zoomTo(16) that follows replaces the fitted zoom but keeps
            // the centre of the bounds.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    map.moveCamera(cuFinal);
                    map.moveCamera(CameraUpdateFactory.zoomTo(16));
                }
            });

        }
        else if (directionPoints.size() == 1) {
            int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
            map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(directionPoints.get(0));
            LatLngBounds bounds = builder.build();
            final CameraUpdate cuFinal = CameraUpdateFactory.newLatLngBounds(bounds, 1);

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    map.moveCamera(cuFinal);
                    map.moveCamera(CameraUpdateFactory.zoomTo(16));

                }
            });

        }
        else {
            // getMyLocation is null until the my-location layer has a fix. When a fix exists, it
            // becomes point 0, and that also adds it to the record's list if the list came from
            // the record.
            if (map.getMyLocation() != null) {
                directionPoints.add(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()));
                int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
                map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(directionPoints.get(0));
                LatLngBounds bounds = builder.build();

                final CameraUpdate cuFinal = CameraUpdateFactory.newLatLngBounds(bounds, 1);

                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                    @Override
                    public void onMapLoaded() {
                        map.moveCamera(cuFinal);
                        map.moveCamera(CameraUpdateFactory.zoomTo(16));

                    }
                });

            }
            else {

                // no fix yet: place the marker once the first location arrives
                map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {

                    @Override
                    public void onMyLocationChange(Location location) {
                        int icPlace;
                        LatLngBounds.Builder builder;
                        final CameraUpdate cuFinal;

                        // This listener runs on every location update. Once the list holds exactly
                        // one point, whether from this listener or from a venue picked in the
                        // search dialog, later updates leave the map untouched.
                        if (directionPoints.size() != 1) {
                            if (directionPoints.size() == 0) {
                                directionPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                            }

                            icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
                            // Clears any earlier markers before drawing the single place pin.
                            map.clear();

                            map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

                            builder = new LatLngBounds.Builder();
                            builder.include(directionPoints.get(0));
                            LatLngBounds bounds = builder.build();

                            // Unlike the other branches, this uses 14 pixels of padding and an
                            // animated move with no fixed zoom.
                            cuFinal = CameraUpdateFactory.newLatLngBounds(bounds, 14);

                            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                                @Override
                                public void onMapLoaded() {
                                    map.animateCamera(cuFinal);

                                }
                            });
                        }

                    }
                });

            }

        }

        // The place field is read-only; clicking it opens a full-screen venue search dialog.
        etLocal.setFocusable(false);
        etLocal.setFocusableInTouchMode(false);
        etLocal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog d = new Dialog(AtividadeManualActivity.this,android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                d.setContentView(R.layout.custom_foursquare);

                final EditText etLocais = (EditText) d.findViewById(R.id.etSearchFoursquare);
                etLocais.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit sends a new search. The response to the newest query installs
                        // a fresh adapter on the list.
                        final ListView listViewFoursquare = (ListView) d.findViewById(R.id.listViewFoursquare);
                        AsyncHttpClient client = new AsyncHttpClient();
                        // The search's version parameter is today's date as yyyyMMdd.
                        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", new Locale("pt", "BR"));
                        String data = format.format(new Date());

                         // The search is centred on a fixed coordinate rather than the device
                         // position, and the typed text is URL-encoded into the query parameter.
                         final String url = "https://api.foursquare.com/v2/venues/search?ll=-22.910490, -43.175737&client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v="+data+"&query="+Uri.encode(etLocais.getText().toString());
                        client.addHeader("X-Origin", "android");
                        client.addHeader("Accept", "application/vnd.globo.euatleta.api-v2.0+json");
                        client.get(url, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                // Drops out-of-date responses. If "pa" was sent and the box now
                                // reads "par", the URL ends in "&query=pa" rather than
                                // "&query=par", so the older result is ignored.
                                if (!url.endsWith("&query=" + Uri.encode(etLocais.getText().toString())))
                                    return;
                                JsonParser parser = new JsonParser();

                                // Expects a JSON object with response.venues as an array; each
                                // element is mapped to a Foursquare object.
                                JsonObject objResponse = (JsonObject) parser.parse(response);
                                final JsonArray venuesJson = objResponse.getAsJsonObject("response").getAsJsonArray("venues");
                                final Gson gson = new Gson();
                                final ArrayList<Foursquare> venues = new ArrayList<Foursquare>();
                                for (int i = 0; i < venuesJson.size(); i++) {
                                    venues.add(gson.fromJson(venuesJson.get(i), Foursquare.class));

                                }

                                ArrayAdapter<Foursquare> adapter = new ArrayAdapter<Foursquare>(
                                        AtividadeManualActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1,
                                        venues) {
                                    // Replaces the default toString text with the venue name on
                                    // the first line and "address, city" on the second. The second
                                    // line is blank unless both address and city are present.
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                                        TextView text2 = (TextView) view.findViewById(android.R.id.text2);

                                        text1.setText(venues.get(position).getName());
                                        if (venues.get(position).getLocation().getAddress() != null && venues.get(position).getLocation().getCity() != null)
                                            text2.setText(venues.get(position).getLocation().getAddress() + ", " + venues.get(position).getLocation().getCity());
                                        else
                                            text2.setText("");

                                        return view;
                                    }
                                };

                                listViewFoursquare.setAdapter(adapter);

                            }

                            // A failed search is only logged, so the list keeps whatever results
                            // it showed before.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                Log.d("RESPOSTA", "response code = " + statusCode);
                                Log.d("RESPOSTA", "header = " + headers);
                                Log.d("RESPOSTA", "response binary = " + responseBody);
                                super.onFailure(statusCode, headers, responseBody, error);

                            }

                        });

                        // The listener is set again on every edit, always with the same behaviour.
                        listViewFoursquare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The venue comes from the adapter the list holds at the moment of
                                // the click.
                                Foursquare venue = (Foursquare) parent.getAdapter().getItem(position);
                                etLocal.setText(venue.getName());

                                // The chosen venue replaces the only point or becomes the first
                                // one. With a multi-point route the list stays the same, the pin
                                // goes on the route's first point, and map.clear() below also
                                // removes the drawn route and kilometre pins.
                                if (directionPoints.size() == 1) {

                                    directionPoints.set(0, new LatLng(venue.getLocation().getLat(), venue.getLocation().getLng()));
                                } else if (directionPoints.size() == 0) {
                                    directionPoints.add(new LatLng(venue.getLocation().getLat(), venue.getLocation().getLng()));
                                }

                                // Stores the list and the venue name on the record so that Salvar
                                // and the back dialog pass them on.
                                atividade.setLatLon(directionPoints);
                                atividade.setFoursquare(venue.getName());
                                map.clear();
                                int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
                                map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(directionPoints.get(0));
                                LatLngBounds bounds = builder.build();

                                final CameraUpdate cuFinal = CameraUpdateFactory.newLatLngBounds(bounds, 1);

                                // The map has already loaded by this point, so the camera moves at
                                // once instead of waiting for a load callback.
                                map.moveCamera(cuFinal);
                                map.moveCamera(CameraUpdateFactory.zoomTo(16));

                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                d.dismiss();

                            }

                        });

                    }
                });

                d.show();

            }
        });

        // The record is forwarded only when uuid is non-null. The activity finishes in both cases.
        findViewById(R.id.tvSalvar).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if(uuid!=null){
                    String duration = etDuration.getText().toString();
                    String distance = etDistance.getText().toString();
                    // Expects the picker's hh'mm'ss'' form: "01'02'05''" splits into 01, 02 and
                    // 05, giving 3,600,000 + 120,000 + 5,000 = 3,725,000 ms. Text with fewer than
                    // three parts makes the index access throw.
                    double h = Double.parseDouble(duration.split("'")[0]);
                    double m = Double.parseDouble(duration.split("'")[1]);
                    double s = Double.parseDouble(duration.split("'")[2]);

                    atividade.setDurationAsString(duration);
                    atividade.setDuration(h * 1000 * 60 * 60 + m * 1000 * 60 + s * 1000);

                    atividade.setDistaceAsString(distance);
                    atividade.setUuid(uuid);
                    // Removes every character that is neither a digit nor '+', so "12,345m"
                    // becomes "12345" and is stored as 12345 metres.
                    float distMetros = Float.parseFloat(distance.replaceAll("[^\\d+]", ""));
                    atividade.setDistance(distMetros);
                    atividade.setLatLon(directionPoints);
                    Intent i = new Intent(AtividadeManualActivity.this, ResumoAtividadeActivity.class);
                    // Copies every original extra first, then overrides "local" and "atividade"
                    // with the edited values.
                    i.putExtras(getIntent().getExtras());
                    i.putExtra("local",etLocal.getText().toString());
                    i.putExtra("atividade", gson.toJson(atividade));
                    startActivity(i);
                }
                else
                    Toast.makeText(ctx, "Ocorreu um erro ao tentar salvar a atividade", 1000).show();
                finish();

            }
        });
    }

    /**
     * Draws the given points as one 10-pixel line, coloured with the "cat_" colour resource for
     * the record's modality, after removing the line drawn by the previous call. The parameter
     * hides the field of the same name, but onCreate passes that field anyway.
     */
    public void writePolyline(ArrayList<LatLng> directionPoints) {

        int cor = getResources().getIdentifier("cat_" + atividade.getModalidade(), "color", getPackageName());

        PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(cor));

        for (int i = 0; i < directionPoints.size(); i++) {
            rectLine.add(directionPoints.get(i));
        }
        if (newPolyline != null)
            newPolyline.remove();
        newPolyline = map.addPolyline(rectLine);
    }

    /**
     * The back key shows a dialog to finish, discard or stay. The method returns false for every
     * key and never calls the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Built with ctx from the action bar and inflated with the inflater field that
            // onCreate set.
            final Dialog d = new Dialog(ctx);
            d.setTitle("Finalizar Atividade:");
            View v = inflater.inflate(R.layout.custom_dialog_end_atividade, null);
            OnClickListener onClick = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tvFinalizar: {

                            // Forwards the record much as Salvar does, but without reading the
                            // duration and distance fields and without checking uuid.
                            Intent i = new Intent(AtividadeManualActivity.this, ResumoAtividadeActivity.class);
                            i.putExtras(getIntent().getExtras());
                            i.putExtra("local", etLocal.getText().toString());
                            atividade.setLatLon(directionPoints);
                            // as Salvar does: the summary's save patches this uuid
                            atividade.setUuid(uuid);
                            i.putExtra("atividade", gson.toJson(atividade));
                            startActivity(i);
                            d.dismiss();
                            finish();
                            break;
                        }
                        // Discards the edits, closes this screen and opens AtividadeActivity.
                        case R.id.tvCancelar: {
                            d.dismiss();
                            finish();
                            Intent j = new Intent(AtividadeManualActivity.this, AtividadeActivity.class);
                            startActivity(j);
                            break;
                        }
                        // Only closes the dialog and stays on this screen.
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

        return false;
    }

    /**
     * Assigned in onCreate and read only by onKeyDown.
     */
    private LayoutInflater inflater;

    @Override
    protected void onResume() {
        // Reports foreground entry to comScore; onPause reports the matching exit.
        comScore.onEnterForeground();
        super.onResume();
    }

    @Override
    protected void onPause() {
        comScore.onExitForeground();
        super.onPause();
    }
}
