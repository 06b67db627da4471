/*
 * Tests for the portal login and sign-up screens, the logout screen and the activity that trades a
 * GLBID for a hash. Each screen hosts a WebView, and portalReturns stands in for the portal's
 * reply: it sets cookies for the site address, loads that address and fires onPageStarted on the
 * screen's WebViewClient. That callback is where the screen reads GLBID and posts /login. The
 * assertions use the server's request log, the shared preferences and the next started activity,
 * all of which come from ServerBase.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brametia.euatleta.activity.GloboCadastroActivity;
import com.brametia.euatleta.activity.GloboLoginActivity;
import com.brametia.euatleta.activity.LogoutActivity;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.activity.XEuatletaIdActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.model.SportsPrefItem;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends ServerBase {

    /**
     * The address the portal returns to; cookies are set for it, and a page start on it triggers
     * the cookie check.
     */
    private static final String BACK = "http://site.portal.example/";
    private static final String LOGIN_PAGE = "https://login.portal.example/login/3762";

    /** The portal signs the user in: it sets its cookies and sends the page back to the site. */
    private static WebView portalReturns(Activity a, String... cookies) {
        // Cookies go into the shared CookieManager before the page start, because the client reads
        // them in onPageStarted.
        for (String c : cookies) CookieManager.getInstance().setCookie(BACK, c);
        WebView web = a.findViewById(R.id.webViewLogin);
        web.loadUrl(BACK);
        // The client callback is called directly, with the site address as the page that started.
        shadowOf(web).getWebViewClient().onPageStarted(web, BACK, null);
        return web;
    }

    private static String nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logInTradesTheGlbidMarksTheSavedPrefsAndOpensMain() throws Exception {
        String hash = signIn("glb-ana");
        // Clearing the preferences and the log after signIn makes the screen start from nothing,
        // so the log holds only this flow's requests.
        prefs().edit().clear().commit();
        server.log.clear();
        loadCatalogue();
        SportsPrefItem running = CategoryLists.catsSports.get(0);
        // A saved preference for the first sport in the catalogue makes GET /me/prefs return
        // something that the screen must copy onto that catalogue item.
        server.users.get(hash).getAsJsonArray("prefs").add(JsonParser.parseString("{\"_id\":\"p1\",\"type\":\"sports\","
                + "\"preference_id\":\"" + running.getId() + "\",\"weight\":\"2\",\"range\":\"5,10\"}"));
        GloboLoginActivity a = Robolectric.buildActivity(GloboLoginActivity.class).setup().get();
        assertEquals(LOGIN_PAGE, shadowOf((WebView) a.findViewById(R.id.webViewLogin)).getLastLoadedUrl());

        portalReturns(a, "GLBID=glb-ana", "EUATLETAID=portal-id");
        idleUntil(a::isFinishing);
        // Exactly the exchange and the prefs fetch, in that order; the EUATLETAID cookie adds no
        // request.
        assertEquals(List.of("POST /login", "GET /me/prefs"), server.log);
        assertEquals("glb-ana", prefs().getString("GLBID", null));
        assertEquals(hash, prefs().getString("euatleta_hash", null));
        assertEquals("2", running.getWeight());
        assertEquals("p1", running.getObjId());
        assertEquals("5,10", running.getRange());
        // Finding saved preferences turns the config card off.
        assertFalse(prefs().getBoolean("show_config_card", true));
        assertEquals(MainActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void aRefusedLogInReloadsThePortalsLoginPageAndTheNextTryGoesThrough() throws Exception {
        GloboLoginActivity a = Robolectric.buildActivity(GloboLoginActivity.class).setup().get();
        // The server does not know this GLBID, so the exchange is refused.
        WebView web = portalReturns(a, "GLBID=glb-nobody");
        // After a refusal the screen reloads the portal login page instead of finishing.
        idleUntil(() -> LOGIN_PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(List.of("POST /login"), server.log);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        portalReturns(a, "GLBID=glb-ana");
        idleUntil(a::isFinishing);
        // The second try adds its own POST /login and, once accepted, the prefs fetch.
        assertEquals(List.of("POST /login", "POST /login", "GET /me/prefs"), server.log);
        assertEquals(server.data.getAsJsonArray("accounts").get(0).getAsJsonObject().get("hash").getAsString(),
                prefs().getString("euatleta_hash", null));
        assertEquals(MainActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void signUpSavesTheHashTurnsTheCardsOnAndOpensMain() throws Exception {
        // All three cards are switched off first, so the checks below prove that sign-up turned
        // them on rather than reading defaults.
        prefs().edit().putBoolean("show_swipe_card", false).putBoolean("show_config_card", false)
                .putBoolean("show_wellcome_card", false).commit();
        GloboCadastroActivity a = Robolectric.buildActivity(GloboCadastroActivity.class).setup().get();
        assertEquals("https://login.portal.example/cadastro/3762",
                shadowOf((WebView) a.findViewById(R.id.webViewLogin)).getLastLoadedUrl());
        portalReturns(a, "GLBID=glb-bruno");
        idleUntil(a::isFinishing);
        assertEquals("glb-bruno", prefs().getString("GLBID", null));
        // The saved hash is the one the server holds for its second account, the one matched by
        // this GLBID.
        assertEquals(server.data.getAsJsonArray("accounts").get(1).getAsJsonObject().get("hash").getAsString(),
                prefs().getString("euatleta_hash", null));
        for (String card : new String[] {"show_swipe_card", "show_config_card", "show_wellcome_card"}) {
            assertTrue(card, prefs().getBoolean(card, false));
        }
        assertEquals(MainActivity.class.getName(), nextStarted(a));
    }

    @Test
    public void withoutAGlbidCookieNothingIsSent() throws Exception {
        // Login screen with no cookie set at all.
        portalReturns(Robolectric.buildActivity(GloboLoginActivity.class).setup().get()); // no cookie at all
        GloboCadastroActivity a = Robolectric.buildActivity(GloboCadastroActivity.class).setup().get();
        // Sign-up screen, first with no cookie and then with only EUATLETAID.
        portalReturns(a);
        portalReturns(a, "EUATLETAID=portal-id");
        assertFalse(prefs().contains("GLBID")); // saved in the same branch that sends the request
        assertTrue(server.log.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void logOutLoadsThePortalsLogoutAndClosesOnItsReturn() throws Exception {
        LogoutActivity a = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webViewLogout);
        assertEquals("https://login.portal.example/logout", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A page start on the logout address with a query still leaves the screen open.
        client.onPageStarted(web, "https://login.portal.example/logout?done=1", null);
        assertFalse(a.isFinishing());
        // Only the return to the portal's main site finishes the screen.
        client.onPageStarted(web, "http://www.portal.example/", null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theGlbidExchangeSavesTheHashAndClosesAndARefusalClosesToo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws NameNotFoundException when the activity is not declared in the
        // manifest, which fails the test.
        app.getPackageManager().getActivityInfo(new ComponentName(app, XEuatletaIdActivity.class), 0); // registered
        String hash = signIn("glb-bruno");
        // An empty hash makes the activity do the exchange; create() alone is enough to start it.
        prefs().edit().putString("euatleta_hash", "").commit();
        XEuatletaIdActivity a = Robolectric.buildActivity(XEuatletaIdActivity.class).create().get();
        idleUntil(a::isFinishing);
        assertEquals(hash, prefs().getString("euatleta_hash", null));

        // An emptied GLBID makes the server refuse. The activity still finishes and leaves the
        // hash from the earlier exchange untouched.
        prefs().edit().putString("GLBID", "").commit();
        XEuatletaIdActivity refused = Robolectric.buildActivity(XEuatletaIdActivity.class).create().get();
        idleUntil(refused::isFinishing);
        // Three posts: one from signIn and one for each of the two activity runs.
        assertEquals(List.of("POST /login", "POST /login", "POST /login"), server.log);
        assertEquals(hash, prefs().getString("euatleta_hash", null));
    }
}
