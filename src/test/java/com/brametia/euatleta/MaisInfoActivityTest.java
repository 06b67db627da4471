/*
 * Tests that the more-info screen loads its "url" extra into the WebView, and that a missing extra
 * shows an error dialog whose OK button finishes the screen.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brametia.euatleta.activity.MaisInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MaisInfoActivityTest extends ServerBase {

    @Test
    public void loadsThePlacesLink() {
        String link = "http://api.sports-news.example/locais/lagoa";
        MaisInfoActivity screen = Robolectric.buildActivity(MaisInfoActivity.class,
                new Intent().putExtra("url", link)).setup().get();
        assertEquals(link, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        // When a link is present, no dialog is ever shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMissingLinkShowsTheErrorWhoseOkClosesTheScreen() {
        MaisInfoActivity screen = Robolectric.buildActivity(MaisInfoActivity.class, new Intent()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ocorreu um problema ao carregar as informações do local.",
                shadowOf(dialog).getMessage().toString());
        // The screen stays open while the dialog is showing.
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so that any posted work runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
