/*
 * Covers the Facebook screen's three uses: connecting from the assistant card, disconnecting an
 * open session, and sharing the stored image with a text. Each test signs a user in and builds the
 * screen with an intent. run() then waits until the screen has finished and shown its messages.
 * Finally the test checks the user record on the server, the server log and the numbered files the
 * screen writes.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.manager.Util;
import com.facebook.Session;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends ServerBase {

    private static final String TEXT = "Pratiquei corrida 5km em 30min";

    /**
     * Clearing the property both before and after every test keeps a value set by one test from
     * reaching the next.
     */
    @Before
    @After
    public void signedOut() {
        System.clearProperty("facebook.user.id");
    }

    /** Runs the screen until it has closed and shown these messages. */
    private static void run(Intent i, String... toasts) throws Exception {
        ActivityFacebook fb = Robolectric.buildActivity(ActivityFacebook.class, i).setup().get();
        // Waits for the screen to finish and for every listed message, in any order.
        idleUntil(() -> fb.isFinishing() && Arrays.stream(toasts).allMatch(ShadowToast::showedToast));
    }

    private static Intent share() {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityFacebook.class)
                .putExtra("share", true).putExtra("url_to_share", TEXT);
    }

    private JsonObject user(String hash) {
        return server.users.get(hash).getAsJsonObject("user");
    }

    private static File post(int n, String ext) {
        // Posted files are numbered from 1 in the app's files dir, with a png for the image and a
        // txt for the text.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "facebook_post_" + n + "." + ext);
    }

    @Test
    public void connectFromTheAssistantCardTellsTheServerAndRemovesTheCard() throws Exception {
        String hash = signIn("glb-ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] card = new View[1];
        idleUntil(() -> main.findViewById(R.id.lnCardsHolder) != null
                && (card[0] = main.findViewById(R.id.lnCardsHolder).findViewWithTag("facebook")) != null);
        // The tap starts the screen, and run() drives the intent taken from the shadow.
        card[0].findViewById(R.id.frontClicable).performClick();

        run(shadowOf(main).getNextStartedActivity(), "Conectado ao Facebook");
        assertTrue(server.log.contains("PATCH /me"));
        assertEquals("100000000000001", user(hash).getAsJsonObject("facebook").get("id").getAsString());
        // After connecting, the assistant list has no facebook item left.
        assertTrue(CategoryLists.assistenteList.stream().noneMatch(item -> item.getTipo().equals("facebook")));
    }

    @Test
    public void disconnectMakesTheServerForgetTheId() throws Exception {
        String hash = signIn("glb-bruno");
        assertTrue(user(hash).has("facebook"));
        // With an opened active session, an intent without extras makes the screen disconnect.
        Session session = new Session();
        session.open();
        Session.setActiveSession(session);

        run(new Intent(RuntimeEnvironment.getApplication(), ActivityFacebook.class), "Desconectado do Facebook");
        // Both the local check and the server record show the link is gone.
        assertFalse(ActivityFacebook.verificaConexao());
        assertFalse(user(hash).has("facebook"));
    }

    @Test
    public void shareConnectsFirstWhenNeededThenPostsThePictureWithTheText() throws Exception {
        String hash = signIn("glb-ana");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Captures the host's window at 40 by 30 so that the image to share exists beforehand.
        Util.loadBitmapFromView(host.getWindow().getDecorView(), 40, 30, host); // the share dialogs' capture

        // The first share connects, storing the id on the server, and then posts image 1 with the
        // text.
        run(share(), "Conectado ao Facebook", "Imagem compartilhada");
        assertEquals("100000000000001", user(hash).getAsJsonObject("facebook").get("id").getAsString());
        assertTrue(post(1, "png").exists());
        assertEquals(TEXT, Files.readString(post(1, "txt").toPath()));

        // The log and toasts are cleared so the second share can be checked alone: it posts image
        // 2 and makes no server call, since the user is already connected.
        server.log.clear();
        ShadowToast.reset();
        run(share(), "Imagem compartilhada");
        assertTrue(post(2, "png").exists());
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void aCancelledLoginSendsAndPostsNothing() throws Exception {
        signIn("glb-ana");
        server.log.clear();
        System.setProperty("facebook.user.id", "");
        run(share(), "N\u00e3o conectado ao Facebook");
        // After the refused login no post is written and the server is never called.
        assertFalse(post(1, "txt").exists());
        assertTrue(server.log.isEmpty());
    }
}
