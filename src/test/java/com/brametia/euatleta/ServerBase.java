/*
 * Gives each Robolectric test a fresh server and fresh app statics. startServer clears the app's
 * static flags and the active Facebook session, then starts the StandInServer that tests reach
 * through the server field. stopServer waits until no other thread is running loopj, litesuits or
 * app code, drains the main looper, and only then stops that server. The tests call signIn, prefs
 * and loadCatalogue to set up saved state, and call idleUntil to wait on asynchronous work.
 */
package com.brametia.euatleta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.util.SQL;
import com.facebook.Session;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Base of the tests: the server stand-in runs for each test (inside the sandbox, as BUILD.md asks). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBase {

    /**
     * A new server is made in startServer and stopped in stopServer, so no test sees another's
     * server; subclasses read its data and log.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // the app's statics start as in a new process
        MainActivity.toDiary = MainActivity.toAssitent = AssistenteFragment.updadeAssist = false;
        AssistenteFragment.pagina = 1;
        AssistenteFragment.laln = "-22.912480,-43.179927";
        // Session keeps the active session in a static field, so one opened by an earlier test
        // would otherwise still count as signed in here.
        Session.setActiveSession(null);
        server = new StandInServer().start();
    }

    /** Lets the app's requests and tasks end here, so none answers into the next test. */
    @After
    public void stopServer() throws Exception {
        // Polls until no thread besides this one has a frame of a com.loopj, com.litesuits or
        // com.brametia class on its stack, so that requests and app tasks have returned. idleUntil
        // idles the looper while waiting, so their posted answers still run, and it fails after 15
        // s.
        idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey() != Thread.currentThread()
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().matches("com\\.(loopj|litesuits|brametia)\\..*"))));
        // One more idle runs whatever those threads posted just before they ended, while the
        // server is still up.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("euAtletaSharedPreferences", Context.MODE_PRIVATE);
    }

    /** Trades the portal account's GLBID for its hash with the server, and saves both as the log-in screen does. */
    protected static String signIn(String glbid) throws Exception {
        // Writes the GLBID as the request body; reading the input stream sends it. If the reply is
        // not a JSON object with an euatleta_hash string, parsing or getAsString throws and the
        // test fails.
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.portal.example/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("GLBID=" + glbid).getBytes(StandardCharsets.UTF_8));
        String hash = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("euatleta_hash").getAsString();
        // commit writes synchronously, so app code started right after finds both keys.
        prefs().edit().putString("GLBID", glbid).putString("euatleta_hash", hash).commit();
        return hash;
    }

    /** Stores the server's catalogue as the splash does and reads it into CategoryLists. */
    protected void loadCatalogue() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The table has to exist before the inserts; an item missing _id or type makes get return
        // null, and the loop throws.
        SQL.createPrefsTable(ctx);
        for (JsonElement e : server.data.getAsJsonArray("prefs")) {
            JsonObject item = e.getAsJsonObject();
            SQL.insertPrefs(ctx, item.get("_id").getAsString(), item.get("type").getAsString(), item.toString());
        }
        SQL.initCategoryLists(ctx);
    }

    /** Runs the main looper until done holds, for at most 15 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first, so one already true returns without idling; otherwise
        // each round idles the main looper and then sleeps 10 ms to let background threads
        // progress.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            // fail throws an AssertionError, which ends the loop and the test.
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
