/*
 * Tests the places tab. A shadowed geocoder and a simulated GPS fix put the device at a fixed
 * point, and each test starts from the map with its first two pins loaded. Pins come from separate
 * place and event requests whose bounds follow the camera. Moving the camera, changing the sport
 * filter or searching an address each triggers a reload, which the tests await by advancing the
 * main looper in small steps. The fragment's static lists are cleared first so that pins from an
 * earlier test do not carry over.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brametia.euatleta.activity.LocaisInterna;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.fragment.LocaisFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Makes every Geocoder in these tests use the shadow below.
 */
@Config(shadows = LocaisFragmentTest.NamedGeocoder.class)
public class LocaisFragmentTest extends ServerBase {

    /** The platform's geocoder: "Leblon" is the only address it knows. */
    @Implements(Geocoder.class)
    public static class NamedGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any name not starting with Leblon yields no address, and max is ignored, so at most
            // one result ever comes back.
            if (!name.startsWith("Leblon")) return Collections.emptyList();
            Address a = new Address(Locale.getDefault());
            a.setLatitude(-22.985);
            a.setLongitude(-43.201);
            return Collections.singletonList(a);
        }
    }

    private MainActivity main;
    private GoogleMap map;

    /** Opens the places tab with the device at the Aterro (-22.93,-43.175) and waits for the first pins. */
    @Before
    public void openPlaces() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        // Both lists are static, so they are emptied before each test.
        LocaisFragment.directionPoints.clear();
        CategoryLists.placesList.clear();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-22.93);
        here.setLongitude(-43.175);
        here.setTime(System.currentTimeMillis());
        // The fix is simulated before the activity is built, so the map's first location is this
        // point.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.actionbar.selectTab(MainActivity.tabPlaces);
        shadowOf(Looper.getMainLooper()).idle();
        map = ((MapFragment) main.getFragmentManager().findFragmentById(R.id.mapLocais)).getMap();
        // The two markers are the pins inside the initial view.
        waitFor(() -> map.markers.size() == 2);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        idleUntil(() -> {
            // Each poll advances the clock 20 ms before checking, so that delayed reloads get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    /** The markers' icons, sorted. */
    private List<Integer> pins() {
        // Sorting makes the comparison independent of the order in which markers were added.
        return map.markers.stream().map(m -> m.icon.resourceId).sorted().toList();
    }

    @Test
    public void pinsTheSportsPlacesAndEventsInViewAndReloadsWhenTheCameraMoves() throws Exception {
        // The camera starts on the simulated fix.
        assertEquals(-22.93, map.camera.target.latitude, 1e-9);
        // Both requests use bounds derived from the camera, whose first value here is -22.91, and
        // the default sport, running.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /places/near?sport=running&bounds=-22.91")));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /events?sport=running&bounds=-22.91")));
        // the Aterro route and today's race start in view; the biking path and Sao Paulo do not show
        assertEquals(Stream.of(R.drawable.ic_running_pinopercurso, R.drawable.ic_running_pinoevento).sorted().toList(),
                pins());

        // Zooming out to 10 widens the bounds, so the reload adds the suggested route, the local
        // place and two more events, six pins in all.
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        waitFor(() -> map.markers.size() == 6);
        assertEquals(Stream.of(R.drawable.ic_running_pinopercurso, R.drawable.ic_running_pinosugerido,
                R.drawable.ic_running_pinolocal, R.drawable.ic_running_pinoevento, R.drawable.ic_running_pinoevento,
                R.drawable.ic_running_pinoevento).sorted().toList(), pins());

        // The suggested-route pin belongs to the place with uuid pl-lagoa.
        Marker lagoa = map.markers.stream().filter(m -> m.icon.resourceId == R.drawable.ic_running_pinosugerido)
                .findFirst().get();
        // The click handler is invoked directly, and it starts LocaisInterna with the place as
        // JSON.
        map.onMarkerClickListener.onMarkerClick(lagoa);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(LocaisInterna.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("place").contains("\"uuid\":\"pl-lagoa\""));
    }

    @Test
    public void comingBackToTheTabLeavesOneReceiverOfNetworkChanges() throws Exception {
        // Leaving and returning recreates the fragment. Exactly one receiver whose class name
        // starts with the fragment's name must remain registered, and that prefix also matches its
        // nested classes.
        MainActivity.actionbar.selectTab(MainActivity.tabAssist);
        MainActivity.actionbar.selectTab(MainActivity.tabPlaces);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver().getClass().getName().startsWith(LocaisFragment.class.getName())).count());
    }

    @Test
    public void theSportFilterReloadsTheMapForTheChosenSport() throws Exception {
        Spinner spin = (Spinner) main.getActionBar().getCustomView().findViewById(R.id.filtroModalidade);
        assertEquals("corrida", ((TextView) spin.getSelectedView()).getText().toString());
        // Position 2 is biking, as the request log then shows.
        spin.setSelection(2);
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("GET /events?sport=biking")));
        // the Aterro is a biking place too
        waitFor(() -> pins().equals(List.of(R.drawable.ic_biking_pinopercurso)));
    }

    @Test
    public void theListButtonShowsTheLoadedPlacesAndBackClosesTheListFirst() throws Exception {
        // menuLista is a static view of MainActivity, and tapping it shows the list of places
        // already loaded.
        ListView list = (ListView) main.findViewById(R.id.listPlaces);
        MainActivity.menuLista.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row view is built through the adapter directly, so it does not depend on the list's
        // layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Aterro do Flamengo", ((TextView) row.findViewById(R.id.tvPlaceName)).getText().toString());
        assertEquals("Av. Infante Dom Henrique, Rio de Janeiro",
                ((TextView) row.findViewById(R.id.tvPlaceAdress)).getText().toString());

        // Position 1 is the second loaded place, and clicking it opens the detail with that
        // place's JSON.
        list.performItemClick(row, 1, 1);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("place").contains("Corrida da Ba"));

        // A full back press, down then up, hides the list instead of finishing the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void choosingAnAddressMovesTheMapThereAndReloads() throws Exception {
        // The search button reveals the address layout. The item-click listener is then invoked
        // directly and uses the typed text.
        MainActivity.busca.performClick();
        assertEquals(View.VISIBLE, MainActivity.layoutBusca.getVisibility());
        MainActivity.textView.setText("Rua Inexistente");
        MainActivity.textView.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // An unknown address leaves the camera on the fix.
        assertEquals(-22.93, map.camera.target.latitude, 1e-9);

        MainActivity.textView.setText("Leblon, Rio de Janeiro");
        MainActivity.textView.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // A known address moves the camera there at zoom 14, and the reload's bounds then start at
        // -22.97.
        assertEquals(14, map.camera.zoom, 0);
        waitFor(() -> server.log.stream().anyMatch(l -> l.startsWith("GET /places/near?sport=running&bounds=-22.97")));
        // the half marathon starts in Leblon
        waitFor(() -> pins().equals(List.of(R.drawable.ic_running_pinoevento)));
        // The only pin is the event that starts at the geocoded point's latitude.
        assertEquals(-22.985, map.markers.get(0).position.latitude, 1e-9);
    }
}
