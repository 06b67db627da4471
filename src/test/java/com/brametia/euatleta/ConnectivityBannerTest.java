/*
 * Checks that the offline banner on three screens open at the same time (the assistant, the
 * calendar and the places tab) follows connectivity broadcasts. network rewrites the shadow
 * ConnectivityManager, sends CONNECTIVITY_ACTION and idles the main looper, so every receiver has
 * run before the assertions. Going back online must hide all three banners and show the map's
 * confirmation view.
 */
package com.brametia.euatleta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ConnectivityBannerTest extends ServerBase {

    private static void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi loses its access point with the radio still on (available, not connected); no mobile data
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null); // null clears every network: set them after
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, false));
        // The broadcast goes through the application context to every receiver the open activities
        // registered.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theBannerFollowsTheNetworkOnTheOpenScreens() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarioEventos events = Robolectric.buildActivity(CalendarioEventos.class).setup().get();
        TextView assistant = main.findViewById(R.id.faixa_conectividade);
        TextView calendar = events.findViewById(R.id.faixa_conectividade_evento);
        // The places tab is selected and the looper idled so its fragment and view exist before
        // the banner is looked up by the "locais" tag.
        MainActivity.actionbar.selectTab(MainActivity.tabPlaces);
        shadowOf(getMainLooper()).idle();
        View map = main.getFragmentManager().findFragmentByTag("locais").getView();
        TextView places = map.findViewById(R.id.faixa_conectividade);

        network(false);
        for (TextView banner : new TextView[] {assistant, calendar, places}) {
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("SEM CONEXÃO COM A INTERNET", banner.getText().toString());
        }
        network(true);
        assertEquals(View.GONE, assistant.getVisibility());
        assertEquals(View.GONE, calendar.getVisibility());
        assertEquals(View.GONE, places.getVisibility());
        // On reconnect the map screen also shows its connection-restored view.
        assertEquals(View.VISIBLE, map.findViewById(R.id.connOkFeedback).getVisibility());
    }
}
