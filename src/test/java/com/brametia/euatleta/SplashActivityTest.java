/*
 * Drives SplashActivity against the test server. On a first start it must log the comScore setup
 * in order, store the catalogue, and open LoginActivity after its delay. With a saved user and a
 * catalogue saved the same day, it must open MainActivity without asking the server for /prefs/.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.brametia.euatleta.activity.LoginActivity;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.activity.SplashActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.util.SQL;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SplashActivityTest extends ServerBase {

    /**
     * The same preferences file that prefs() opens, so the test reads what the splash wrote.
     */
    private final SharedPreferences prefs = prefs();

    @Test
    public void storesTheCatalogueAndOpensTheWalkthrough() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the application configured comScore from its strings before the splash came to the foreground
        assertEquals(List.of("setAppContext", "setAppName EuAtleta", "setCustomerC2 0000000", "setPublisherSecret",
                "onEnterForeground"), ShadowLog.getLogsForTag("comScore").stream().map(l -> l.msg).collect(toList()));
        // The catalogue is fetched in the background; prefsSaved turning true shows it was stored,
        // and prefsTime then holds a nonzero time.
        idleUntil(() -> prefs.getBoolean("prefsSaved", false));
        assertTrue(prefs.getLong("prefsTime", 0) > 0);

        // Reads the stored catalogue back. The counts (15 catsSports, 4 catsMaterias) and the
        // first sport come from the server's data.
        SQL.initCategoryLists(splash);
        assertEquals(15, CategoryLists.catsSports.size());
        assertEquals(4, CategoryLists.catsMaterias.size());
        assertEquals("corrida", CategoryLists.catsSports.get(0).getDescriptionPt());
        assertEquals("running", CategoryLists.catsSports.get(0).getDescription());

        // Advancing the main looper's clock by 3 s lets the splash's delayed start of the next
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSavedUserGoesToTheMainScreenWithoutRefetchingTheSameDay() throws Exception {
        // A catalogue time of now plus a GLBID and hash make a signed-in user whose data is
        // current the same day.
        prefs.edit().putBoolean("prefsSaved", true).putLong("prefsTime", System.currentTimeMillis())
                .putString("GLBID", "glb-ana").putString("euatleta_hash", "h").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No /prefs/ request in the server's log shows that the catalogue was not fetched again.
        assertFalse(server.log.contains("GET /prefs/"));
    }
}
