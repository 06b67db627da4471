/*
 * Tests for the profile tab of the main screen: name, weight, height, activity count, distance,
 * the Facebook or placeholder picture, the links to the calendar and preferences, logout and the
 * Facebook disconnect. signInAs saves FACEBOOK_CONNECT before signing in and returns the server's
 * user object for the test to edit. openProfile builds the main screen, selects tab 3 and waits
 * for the name. nextStarted reads from the application shadow, so it sees activities started from
 * any context.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.LoginActivity;
import com.brametia.euatleta.activity.LogoutActivity;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.facebook.Session;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PerfilFragmentTest extends ServerBase {

    private MainActivity main;

    /** Signs in with the Facebook flag saved; the server's account. */
    private JsonObject signInAs(String glbid, String facebookConnect) throws Exception {
        // The flag is saved as a string ("true", "false" or empty) before the profile is built, so
        // the profile reads it at startup.
        prefs().edit().putString("FACEBOOK_CONNECT", facebookConnect).commit();
        return server.users.get(signIn(glbid)).getAsJsonObject("user");
    }

    /** Opens the profile tab (the 4th) and waits for the /me answer to be shown. */
    private ActivityController<MainActivity> openProfile() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(3));
        // A non-empty name is the sign that the /me answer has been applied.
        idleUntil(() -> text(R.id.nome).length() > 0);
        return c;
    }

    private String text(int id) {
        View tv = main.findViewById(id);
        return tv == null ? "" : ((TextView) tv).getText().toString();
    }

    /** Waits for Picasso's 250 px picture (it hands results over on a 200 ms delayed message). */
    private void awaitPicture() throws Exception {
        ImageView iv = (ImageView) main.findViewById(R.id.imgUsuario);
        idleUntil(() -> {
            // Each poll moves the clock 50 ms forward, so the 200 ms hand-over is reached after
            // about four polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return iv.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 250;
        });
    }

    @Test
    public void showsTheProfileWithTheFacebookPicture() throws Exception {
        JsonObject user = signInAs("glb-bruno", "true");
        user.addProperty("total_activities", 3);
        // A distance of 10500 is divided by 1000 and shown with a decimal comma, giving "10,5km".
        user.addProperty("total_distance", 10500);
        openProfile();
        assertEquals("Bruno Lima", text(R.id.nome));
        assertEquals("80,5Kg", text(R.id.peso));
        assertEquals("1.81m", text(R.id.altura));
        assertEquals("3", text(R.id.atividades));
        assertEquals("10,5km", text(R.id.distancia));
        awaitPicture();
        // With the flag set to "true", the picture is requested from the Facebook graph in its
        // large size.
        assertTrue(server.log.contains("GET /100000000000002/picture?type=large"));
    }

    @Test
    public void aProfileWithoutFacebookWeightOrHeightShowsThePlaceholderAndDashes() throws Exception {
        JsonObject user = signInAs("glb-bruno", "false");
        user.remove("weight");
        user.remove("height");
        openProfile();
        assertEquals("--", text(R.id.peso));
        assertEquals("--", text(R.id.altura));
        // A 250 px picture appears even though no picture request is logged.
        awaitPicture();
        assertFalse(server.log.stream().anyMatch(l -> l.contains("/picture")));
        // With the flag set to "false", the disconnect button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.descFacebook).getVisibility());
    }

    @Test
    public void theLinksOpenTheCalendarAndThePreferencesWhoseBarIconLeadsToTheAssistant() throws Exception {
        signInAs("glb-ana", "");
        ActivityController<MainActivity> c = openProfile();
        main.findViewById(R.id.linearEventos).performClick();
        assertEquals(CalendarioEventos.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.linearPreferencias).performClick();
        // The main screen is paused and stopped, as it would be when the preferences screen covers
        // it.
        c.pause().stop();
        Activity prefs = Robolectric.buildActivity(PreferenciasActivity.class, nextStarted()).setup().get();
        prefs.getActionBar().getCustomView().findViewById(R.id.ivIcone).performClick();
        assertTrue(prefs.isFinishing());
        // Returning to the main screen after the preferences icon leaves the assistant tab (index
        // 0) selected.
        c.restart().start().resume();
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void logoutForgetsTheSessionAndOpensTheWalkthroughUnderThePortalLogout() throws Exception {
        loadCatalogue();
        signInAs("glb-ana", "");
        openProfile();
        assertFalse(CategoryLists.catsSports.isEmpty());
        main.findViewById(R.id.logOut).performClick();
        // Logout empties all four static catalogue lists.
        assertTrue(CategoryLists.catsSports.isEmpty() && CategoryLists.catsMaterias.isEmpty()
                && CategoryLists.placesList.isEmpty() && CategoryLists.assistenteList.isEmpty());
        // The concatenation equals "" only when both values are empty strings; a missing key would
        // add the text "null".
        assertEquals("", prefs().getString("GLBID", null) + prefs().getString("euatleta_hash", null));
        // the portal logout is started last, on top of the walkthrough
        assertEquals(LogoutActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theDisconnectButtonShowsWhenConnectedAndDisconnects() throws Exception {
        // An opened active Facebook session, together with the "true" flag, makes the disconnect
        // button visible.
        Session session = new Session();
        session.open();
        Session.setActiveSession(session);
        JsonObject user = signInAs("glb-bruno", "true");
        openProfile();
        View button = main.findViewById(R.id.descFacebook);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals("false", prefs().getString("FACEBOOK_CONNECT", null));
        // Building the started Facebook activity from its intent runs the removal, and the test
        // polls the server user until the facebook entry is gone.
        Robolectric.buildActivity(ActivityFacebook.class, nextStarted()).setup();
        idleUntil(() -> !user.has("facebook"));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
