/*
 * Robolectric tests for the place detail screen, run against the `server` from ServerBase. Each
 * test calls open, which builds the activity from an intent carrying a JSON place with only uuid
 * and type and waits until the name view is filled from the server's answer. The tests then read
 * views, the elevation chart and the map's polylines and markers through small helpers. All
 * helpers read the `screen` field that open sets, so open must run first in every test.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.LocaisInterna;
import com.brametia.euatleta.activity.MaisInfoActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.List;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocaisInternaTest extends ServerBase {

    /**
     * Set only by open; text, visibility, picture and map all read from it.
     */
    private LocaisInterna screen;

    /**
     * Opens the detail as an assistant card does (only uuid and type) and waits for the place. Only created: loopj
     * 1.4.4 holds its response handler weakly, and a GC while setup() keeps the main thread busy loses the answer.
     */
    private void open(String uuid) throws Exception {
        // The type given here travels to the request as a query parameter, as the first test's log
        // check shows.
        Intent i = new Intent().putExtra("place", "{\"uuid\":\"" + uuid + "\",\"type\":\"running\"}");
        screen = Robolectric.buildActivity(LocaisInterna.class, i).create().get();
        // A non-empty name is the sign that the place answer has been applied; every later
        // assertion relies on it.
        idleUntil(() -> text(R.id.nomeLocal).length() > 0);
    }

    /**
     * Casts to TextView, so it throws ClassCastException for any id that is another kind of view.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /** Whether Picasso has put the 80 px Facebook picture in place of the placeholder; it hands over every 200 ms. */
    private boolean picture(int id) {
        // Each poll moves the main looper clock 50 ms forward, so repeated calls from idleUntil
        // pass the 200 ms hand-over after about four polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Drawable d = ((ImageView) screen.findViewById(id)).getDrawable();
        // The width check separates the downloaded picture from a placeholder that may also be a
        // BitmapDrawable.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 80;
    }

    private GoogleMap map() {
        // The lookup goes through the platform fragment manager, matching the MapFragment type;
        // the map it returns exposes the polylines and markers lists read below.
        return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.mapLocaisInterna)).getMap();
    }

    @Test
    public void showsThePlaceItsPeopleSportsElevationAndRoute() throws Exception {
        open("pl-aterro");
        assertTrue(server.log.contains("GET /places/pl-aterro?type=running"));
        assertEquals("Av. Infante Dom Henrique, Rio de Janeiro", text(R.id.enderecoLocal));
        assertEquals("4 PESSOAS ESTIVERAM AQUI", text(R.id.indicadorPessoasAqui));
        // The three avatar slots hold pictures, and the fourth slot shows the remaining count
        // instead of a face.
        assertEquals("+1", text(R.id.tvPessoa04));
        idleUntil(() -> picture(R.id.pessoa01) && picture(R.id.pessoa02) && picture(R.id.pessoa03));
        // The person beyond the shown avatars gets no picture request; only the "+1" counter
        // stands for them.
        assertFalse(server.log.contains("GET /100000000000005/picture?type=normal"));
        assertEquals(View.GONE, visibility(R.id.tvEsporte04));
        assertEquals(View.GONE, visibility(R.id.btMaisInformacoes));

        // The chart view is added at runtime as the first child of the chart container.
        GraphicalView chart = (GraphicalView) ((ViewGroup) screen.findViewById(R.id.chart)).getChildAt(0);
        assertEquals(5, chart.dataset.series.get(0).points.size());
        assertEquals(6, chart.renderer.yAxisMax, 0);

        // a 4 km route: start, finish and a pin per km
        GoogleMap map = map();
        assertEquals(1, map.polylines.size());
        assertEquals(6, map.markers.size());
        // Marker order is fixed: index 0 is the start pin and index 1 the finish pin, and the km
        // pins come after them.
        assertEquals(R.drawable.ic_running_pinopercursolargada, map.markers.get(0).icon.resourceId);
        assertEquals(R.drawable.ic_running_pinopercursochegada, map.markers.get(1).icon.resourceId);
    }

    @Test
    public void aSuggestedPlaceOpensMoreInfoAndSharesToFiveTargets() throws Exception {
        open("pl-lagoa");
        // For this place the button is visible, and clicking it starts the more-info screen with
        // the place's link in the "url" extra.
        screen.findViewById(R.id.btMaisInformacoes).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(MaisInfoActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("http://api.sports-news.example/locais/lagoa", more.getStringExtra("url"));

        screen.getActionBar().getCustomView().findViewById(R.id.ivShareIcon).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The order of the items matters, because clickOnItem(0) below relies on Facebook being
        // first.
        assertEquals(List.of("Facebook", "WhatsApp", "Twitter", "Instagram", "E-mail"),
                List.of(dialog.getItems()).stream().map(CharSequence::toString).toList());
        dialog.clickOnItem(0);
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityFacebook.class.getName(), facebook.getComponent().getClassName());
        // The shared text is built from the place name in quotes plus the app's hashtag.
        assertEquals("Confira \"Lagoa Rodrigo de Freitas\" #euAtleta", facebook.getStringExtra("url_to_share"));
    }

    @Test
    public void aSpotWithNobodyNoSportsListAndNoElevationShowsOnePinAndNoChart() throws Exception {
        // Sports are stripped from every place in the server data before open, so the answer has
        // no sports list; the missing people and elevation come from the pl-quinta data itself.
        for (JsonElement p : server.data.getAsJsonArray("places")) p.getAsJsonObject().remove("sports");
        open("pl-quinta");
        assertEquals(View.GONE, visibility(R.id.grupoEsportesPraticados));
        assertEquals(View.GONE, visibility(R.id.grupoPessoasAqui));
        assertEquals(View.GONE, visibility(R.id.indicadorPessoasAqui));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.chart)).getChildCount());
        assertEquals(View.GONE, visibility(R.id.btMaisInformacoes));
        // With no route there is no polyline, and the single marker uses the plain place pin
        // instead of start and finish pins.
        assertEquals(0, map().polylines.size());
        assertEquals(R.drawable.ic_running_pinolocal, map().markers.get(0).icon.resourceId);
    }
}
