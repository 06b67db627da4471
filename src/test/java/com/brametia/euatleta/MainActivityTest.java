/*
 * Tests for the main screen. They cover the four action-bar tabs, each attaching a fragment found
 * by tag, the icon swap and bar title per tab, the static flags that switch tabs on resume, the
 * profile load at startup, the GCM registration sent to the server, and the places search
 * autocomplete. The tests read the activity's static fields (toDiary, tabDiary, busca, textView)
 * directly, so those values are shared by every test that touches them.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.ActionBar;
import android.app.Fragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brametia.euatleta.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainActivityTest extends ServerBase {

    private static int iconOf(ActionBar.Tab tab) {
        // getCreatedFromResId gives the drawable resource the icon was made from, so icons can be
        // compared by id.
        return shadowOf(tab.getIcon()).getCreatedFromResId();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.tvActionBarTitle)).getText().toString();
    }

    @Test
    public void tabsBarsAndFlags() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        ActionBar bar = main.getActionBar();
        assertEquals(4, bar.getTabCount());
        String[] tags = {"assistente", "diario", "locais", "perfil"};
        int[] icons = {R.drawable.ic_tab_assistente, R.drawable.ic_tab_diario, R.drawable.ic_tab_locais, R.drawable.ic_tab_perfil};
        int[] selected = {R.drawable.ic_tab_assistente_selected, R.drawable.ic_tab_diario_selected,
                R.drawable.ic_tab_locais_selected, R.drawable.ic_tab_perfil_selected};
        String[] titles = {"EuAtleta", main.getString(R.string.lb_tab_diario), null, main.getString(R.string.lb_tab_perfil)};
        // Walking down from the last tab makes the first selection a real change away from the
        // default tab 0, and the loop ends back on tab 0.
        for (int i = 3; i >= 0; i--) {
            bar.selectTab(bar.getTabAt(i));
            // Fragment transactions run on the main looper, so it is idled before the fragment is
            // looked up.
            shadowOf(getMainLooper()).idle();
            Fragment shown = main.getFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown.isAdded() && !shown.isDetached());
            // Only the selected tab shows its _selected icon; the other three are back on their
            // plain icons.
            for (int t = 0; t < 4; t++) assertEquals(t == i ? selected[t] : icons[t], iconOf(bar.getTabAt(t)));
            // The places tab has no title; its bar shows the search field instead.
            if (titles[i] != null) assertEquals(titles[i], title(main));
            else assertNotNull(bar.getCustomView().findViewById(R.id.etBusca));
        }
        assertTrue(main.getFragmentManager().findFragmentByTag("perfil").isDetached());

        MainActivity.toDiary = true;
        // The flag is read in onResume and reset there, so a pause and resume are enough to apply
        // it.
        c.pause().resume();
        assertSame(MainActivity.tabDiary, bar.getSelectedTab());
        assertFalse(MainActivity.toDiary);
        MainActivity.toAssitent = true;
        c.pause().resume();
        assertSame(MainActivity.tabAssist, bar.getSelectedTab());
        assertFalse(MainActivity.toAssitent);
    }

    @Test
    public void withAHashTheProfileIsFetchedAndStored() throws Exception {
        String hash = signIn("glb-ana");
        Robolectric.buildActivity(MainActivity.class).setup();
        // userData is stored as a JSON string once GET /me answers.
        idleUntil(() -> !prefs().getString("userData", "").isEmpty());
        JsonObject user = JsonParser.parseString(prefs().getString("userData", "")).getAsJsonObject();
        assertEquals("Ana", user.get("first_name").getAsString());
        assertEquals(hash, prefs().getString("euatleta_hash", ""));
        // The single login post is the one from signIn, so with a stored hash the screen does no
        // exchange.
        assertEquals(1, Collections.frequency(server.log, "POST /login"));
    }

    @Test
    public void withoutAHashTheGlbidIsTradedFirst() throws Exception {
        prefs().edit().putString("GLBID", "glb-bruno").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> !prefs().getString("userData", "").isEmpty());
        String hash = prefs().getString("euatleta_hash", "");
        assertTrue(server.users.containsKey(hash));
        // The GLBID exchange has to finish before the profile fetch can be sent.
        assertTrue(server.log.indexOf("POST /login") < server.log.indexOf("GET /me"));
        JsonObject user = JsonParser.parseString(prefs().getString("userData", "")).getAsJsonObject();
        assertEquals("Bruno", user.get("first_name").getAsString());
    }

    @Test
    public void anUnknownGlbidStoresNothing() throws Exception {
        prefs().edit().putString("GLBID", "glb-nobody").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A failure is logged under this tag with the HTTP status as its message; nothing else
        // changes, so the test waits on the log.
        idleUntil(() -> !ShadowLog.getLogsForTag("LOGIN FAILURE").isEmpty());
        assertEquals("401", ShadowLog.getLogsForTag("LOGIN FAILURE").get(0).msg);
        assertEquals("", prefs().getString("euatleta_hash", ""));
        assertFalse(server.log.contains("GET /me"));
        assertEquals("", prefs().getString("userData", ""));
    }

    @Test
    public void theGcmIdIsRegisteredForTheUser() throws Exception {
        String hash = signIn("glb-ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsonObject state = server.users.get(hash);
        idleUntil(() -> state.has("apns"));
        // The registration id is read from the preferences file named gcmStandIn and must match
        // what the server stored as apns.
        String regid = main.getSharedPreferences("gcmStandIn", 0).getString("registration_id", null);
        assertEquals(regid, state.get("apns").getAsString());
        assertEquals("android", state.get("device").getAsString());
    }

    @Test
    public void typingInThePlacesBarListsTheMatchingPlaces() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getActionBar().selectTab(MainActivity.tabPlaces);
        shadowOf(getMainLooper()).idle();
        MainActivity.busca.performClick();
        // Each typed character must add exactly one autocomplete request, so the test waits for
        // one more lookup after every append.
        for (char ch : "lagoa".toCharArray()) {
            int sent = lookups();
            MainActivity.textView.append(String.valueOf(ch));
            idleUntil(() -> lookups() == sent + 1);
        }
        // The last request carries the full typed text.
        assertTrue(server.log.get(server.log.size() - 1).contains("autocomplete/json?input=lagoa&"));
        idleUntil(() -> MainActivity.textView.getAdapter() != null && MainActivity.textView.getAdapter().getCount() == 1);
        ListAdapter list = MainActivity.textView.getAdapter();
        assertEquals("Lagoa Rodrigo de Freitas, Av. Epitácio Pessoa, Rio de Janeiro", list.getItem(0));

        // a deletion clears the list
        MainActivity.textView.getText().delete(4, 5);
        assertEquals(0, MainActivity.textView.getAdapter().getCount());
    }

    private int lookups() {
        // Counts only the autocomplete requests in the server log.
        return (int) server.log.stream().filter(l -> l.contains("/place/autocomplete/")).count();
    }
}
