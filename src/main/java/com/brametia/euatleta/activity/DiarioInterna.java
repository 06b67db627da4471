/*
 * Shows one saved activity. The activity arrives as JSON in the launching Intent's "atividade"
 * extra and is parsed with Gson. Its duration, distance and pace fill the text views, and its
 * route is drawn on a map fragment. onCreate decodes the encoded route into LatLng points and
 * passes them to writePolyline for the line. It then adds start, end and per-kilometre markers,
 * and moves the camera to fit the points once the map has loaded. The share icon in the custom
 * action bar opens shareFunction, which builds a summary text from the same activity and hands it
 * to the chosen target.
 */
package com.brametia.euatleta.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.brametia.euatleta.R;
import com.brametia.euatleta.manager.Strings;
import com.brametia.euatleta.manager.Util;
import com.brametia.euatleta.model.Atividade;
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
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

/**
 * @see
 * Atividade Diário Interna que exibe o conteúdo dos dados na Lista e abre na interna.
 */
public class DiarioInterna extends Activity implements Strings {

    /**
     * Static, so every instance shares these lists; onCreate replaces both each time it runs, so
     * they hold the points of the activity shown most recently.
     */
    public static ArrayList<LatLng> directionPoints;
    /**
     * Kilometre marker positions as returned by Util.setMarkerKM; the marker at index i is
     * labelled i+1.
     */
    public static ArrayList<LatLng> directionPointsKm;

    /**
     * Parsed in onCreate before the share listener or writePolyline can run; both read it.
     */
    Atividade atividade;
    GoogleMap map;
    /**
     * Last line added by writePolyline, kept so the next call can remove it before drawing again.
     */
    Polyline newPolyline;

    /**
     * Date fields in the incoming JSON are parsed with this pattern, which has no time zone or
     * fraction part.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Start from empty lists, so an activity with no points matches neither map branch below
        // and draws nothing.
        directionPoints = new ArrayList<LatLng>();
        directionPointsKm = new ArrayList<LatLng>();

        ActionBar actionbar = getActionBar();

        //----------------------------------------------------------
        //alterando botao voltar
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM|ActionBar.DISPLAY_SHOW_HOME);
        // A transparent icon, plus hiding the parent view of android.R.id.home, removes the
        // default home area and leaves only the custom view.
        actionbar.setIcon(android.R.color.transparent);

        View homeIcon = findViewById(android.R.id.home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);

        //icone custom
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because setCustomView attaches it below; its ivShareIcon
        // view becomes the share button.
        final View v= inflator.inflate(R.layout.ab_noticia_interna_custom, null);

        View icone = v.findViewById(R.id.ivIcone);
        icone.setVisibility(View.GONE);

        TextView tvTitulo = (TextView) v.findViewById(R.id.textView1);
        tvTitulo.setText("Atividade");

        ImageView ivShare = (ImageView) v.findViewById(R.id.ivShareIcon);

        //assign the view to the actionbar
        actionbar.setCustomView(v);
        //----------------------------------------------------------

        setContentView(R.layout.activity_diario_interna);

        // The extra must hold an Atividade as JSON; Gson returns null for a null string, and
        // atividade is dereferenced on the next line.
        Intent intent = getIntent();
        atividade = this.gson.fromJson(intent.getStringExtra("atividade"), Atividade.class);

        Log.d("","uuid = " + atividade.getUuid());

        ivShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The clicked view is passed so the dialog can be built from its context.
                shareFunction(v, atividade);

            }
        });

        // The route's points arrive as an encoded string and are decoded only when both route and
        // points exist; otherwise latLon keeps whatever the parsed JSON held.
        if(atividade.getRoute() != null && atividade.getRoute().getPoints() != null) {
            atividade.setLatLon((ArrayList<LatLng>) Util.decodePoly(atividade.getRoute().getPoints()));
        }

        TextView tvTimer = (TextView)findViewById(R.id.time);
        tvTimer.setText(atividade.getDurationAsString());

        TextView tvDistance = (TextView)findViewById(R.id.distance);
        Log.d("","atividade.getDistaceAsString() = " + atividade.getDistaceAsString());
        // Longer distance strings are cut to three characters, e.g. "12.5km" shows "12." and
        // "5.25km" shows "5.2"; shorter ones are shown whole, except "0km", which becomes the
        // placeholder.
        if (atividade.getDistaceAsString().length() > 3)
            tvDistance.setText(atividade.getDistaceAsString().substring(0, 3));
        else {
            if (atividade.getDistaceAsString().equals("0km"))
                tvDistance.setText("--.--");
            else
                tvDistance.setText(atividade.getDistaceAsString());
        }

        TextView tvPace = (TextView)findViewById(R.id.pace);
        // A zero pace gets the same placeholder as a zero distance.
        if (atividade.getPaceFormatado().equals("0'00''"))
            tvPace.setText("--.--");
        else
            tvPace.setText(atividade.getPaceFormatado());

        // The fragment comes from the layout set above, so setContentView must run first.
        map = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
        map.setMyLocationEnabled(true);
        // Removes any earlier overlays before this activity's route is drawn.
        map.clear();

        // Uses the activity's points when present; otherwise the empty list created at the start
        // of onCreate stays.
        if (atividade.getLatLon() != null) {
            directionPoints = atividade.getLatLon();
        }

        // Two or more points draw a full route with markers, exactly one draws a single place pin,
        // and none leaves the map blank.
        if (directionPoints.size() > 1) {

            writePolyline(directionPoints);

            // Icons are looked up by name from the modalidade, e.g. modalidade "x" looks for
            // drawable "ic_x_pinopercurso"; getIdentifier returns 0 when no such drawable exists.
            int icRouteStart = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercurso", "drawable", getPackageName());
            int icRouteEnd = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursochegada", "drawable", getPackageName());
            int icRouteKm = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinopercursopontokm", "drawable", getPackageName());

            map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icRouteStart)));
            map.addMarker(new MarkerOptions().position(directionPoints.get(directionPoints.size()-1)).icon(BitmapDescriptorFactory.fromResource(icRouteEnd)));

            // Each kilometre position gets a marker whose icon is the km drawable with its 1-based
            // index drawn on it by Util.writeTextOnDrawable.
            directionPointsKm = Util.setMarkerKM(directionPoints);

            if (directionPointsKm.size() > 0) {
                for(int i = 0; i < directionPointsKm.size(); i++) {
                    map.addMarker(new MarkerOptions()
                            .position(directionPointsKm.get(i))
                            .icon(BitmapDescriptorFactory.fromBitmap(Util.writeTextOnDrawable(this, icRouteKm, String.valueOf(i+1))))
                    );
                }
            }

            // The bounds cover every route point, so the whole path fits on screen with 60 px of
            // padding.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng ll : directionPoints) {
                builder.include(ll);
            }
            LatLngBounds bounds = builder.build();
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 60);

            // newLatLngBounds needs the map's laid-out size, so the camera move waits for the
            // loaded callback instead of running in onCreate.
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(cu);
                }
            });
        } else if (directionPoints.size() == 1) {

            // With a single point there is no polyline and no start or end marker, only a place
            // pin.
            int icPlace = getResources().getIdentifier("ic_" + atividade.getModalidade() + "_pinolocal", "drawable", getPackageName());
            map.addMarker(new MarkerOptions().position(directionPoints.get(0)).icon(BitmapDescriptorFactory.fromResource(icPlace)));

            // The same bounds-and-callback approach as above, built from this one point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(directionPoints.get(0));
            LatLngBounds bounds = builder.build();
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 60);

            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    map.moveCamera(cu);
                }
            });
        }
    }

    /**
     * Draws a 10 px line, in list order, using the colour resource named "cat_" plus the
     * modalidade. The parameter shadows the static field, so the method draws whichever list it is
     * given.
     */
    public void writePolyline(ArrayList<LatLng> directionPoints) {

        int cor = getResources().getIdentifier("cat_" + atividade.getModalidade(), "color", getPackageName());
        PolylineOptions rectLine = new PolylineOptions().width(10).color(getResources().getColor(cor));

        for(int i = 0 ; i < directionPoints.size() ; i++) {
            rectLine.add(directionPoints.get(i));
        }
        // Only one route line is kept on the map; the previous one is removed before the new one
        // is added.
        if (newPolyline != null) newPolyline.remove();

        newPolyline = map.addPolyline(rectLine);
    }

    /**
     * The chosen row index selects the target, so the order of APPS_TO_SHARE_NAME must match the
     * cases: 0 ActivityFacebook, 1 Util.updateStatusWhatsApp, 2 Util.share, 3 Util.shareInstagram,
     * 4 Util.shareEmail.
     */
    public void shareFunction(final View v, final Atividade at) {

        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

        builder.setTitle("Compartilhar");

        builder.setItems(APPS_TO_SHARE_NAME,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Every case builds the text the same way: it uses the submodalidade when
                        // present, else the modalidade, together with the distance and duration
                        // strings.
                        String comp = "";

                        switch (which) {
                            case 0:
                                if (at.getSubmodalidade() != null) {
                                    comp = Util.compartilhamentoPorModalidade(at.getSubmodalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                } else {
                                    comp = Util.compartilhamentoPorModalidade(at.getModalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                }
                                // Only cases 0 and 1 append the hashtag; the other targets send
                                // the text as built.
                                comp = comp+" #euatleta";
                                Intent fbShareIntent = new Intent(v.getContext(), ActivityFacebook.class);
                                // NEW_TASK is needed because the start goes through the
                                // application context rather than an Activity.
                                fbShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                fbShareIntent.putExtra("share", true);
                                fbShareIntent.putExtra("url_to_share", comp);
                                getApplicationContext().startActivity(fbShareIntent);
                                break;
                            case 1:
                                if (at.getSubmodalidade() != null) {
                                    comp = Util.compartilhamentoPorModalidade(at.getSubmodalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                } else {
                                    comp = Util.compartilhamentoPorModalidade(at.getModalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                }
                                comp = comp+" #euatleta";
                                Util.updateStatusWhatsApp(comp, v);
                                break;
                            case 2:
                                if (at.getSubmodalidade() != null) {
                                    comp = Util.compartilhamentoPorModalidade(at.getSubmodalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                } else {
                                    comp = Util.compartilhamentoPorModalidade(at.getModalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                }
                                // Passes a fixed image path on external storage along with the
                                // text; that file is not written here.
                                Util.share("com.twitter.android", "file:///sdcard/euAtleta/tmp.png", comp, v);
                                break;
                            case 3:
                                if (at.getSubmodalidade() != null) {
                                    comp = Util.compartilhamentoPorModalidade(at.getSubmodalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                } else {
                                    comp = Util.compartilhamentoPorModalidade(at.getModalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                }
                                Util.shareInstagram(comp, v);
                                break;
                            case 4:
                                if (at.getSubmodalidade() != null) {
                                    comp = Util.compartilhamentoPorModalidade(at.getSubmodalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                } else {
                                    comp = Util.compartilhamentoPorModalidade(at.getModalidade(), at.getDistaceAsString(), at.getDurationAsString());
                                }
                                Util.shareEmail(comp, v);
                                break;
                        }
                    };
                });
        builder.show();
    }

    @Override
    protected void onResume() {

        // Tells comScore about entering the foreground before the superclass call; onPause reports
        // leaving it in the same way.
        comScore.onEnterForeground();

        super.onResume();
    }

    @Override
    protected void onPause() {

        comScore.onExitForeground();

        super.onPause();
    }
}
