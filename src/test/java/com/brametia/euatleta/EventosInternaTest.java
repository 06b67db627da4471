/*
 * Exercises the event detail screen against the test server. An event is opened either by id, as
 * from a notification, or from a JSON card passed in the intent. The tests then read its fields,
 * poll the join button's image, and check the server's counters and log after joins, leaves and
 * shares. The field a holds the screen under test; it is set only by open(), and every helper
 * after it needs it.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brametia.euatleta.activity.EventosInterna;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventosInternaTest extends ServerBase {

    private EventosInterna a;

    /**
     * Scans the server's event fixtures in order and returns the live object, or null when no id
     * matches, so its counters reflect changes the server made after the call.
     */
    private JsonObject event(String id) {
        for (JsonElement e : server.data.getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private void open(Intent i) {
        // setClass fills in the component, which the caller's intent lacks.
        a = Robolectric.buildActivity(EventosInterna.class, i.setClass(RuntimeEnvironment.getApplication(), EventosInterna.class))
                .setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawable resource Picasso has put in the button, or 0; Picasso hands its results over every 200 ms. */
    private int button() {
        // Each call advances the clock 50 ms before reading, so polling it inside idleUntil lets
        // delayed image results arrive. A drawable that is not a BitmapDrawable counts as 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ImageView v = a.findViewById(R.id.joinUnjoin);
        return v.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void aFutureEventByIdIsShownJoinedAndLeft() throws Exception {
        signIn("glb-ana");
        // Only the id is passed, so the screen must fetch the event itself, as the log check below
        // confirms.
        open(new Intent().putExtra("notificacao", "true").putExtra("EventID", "ev-futura"));
        idleUntil(() -> button() == R.drawable.button_join);
        // The fixture event lies 20 days after today, so the expected day and month name are
        // derived from the current date. MESES is indexed from 0, hence the minus one.
        LocalDate day = LocalDate.now().plusDays(20);
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd")) + " " + CalendarioEventosTest.MESES[day.getMonthValue() - 1]
                + " Pedal Noturno 30 20:00 Grátis Site oficial", String.join(" ", text(R.id.dtDiaInterna),
                text(R.id.dtMesInterna), text(R.id.nomeEvento), text(R.id.rangeEvento), text(R.id.horaEvento),
                text(R.id.priceEvento), text(R.id.siteEvento)));
        assertTrue(server.log.contains("GET /events/ev-futura?device=android"));
        GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.mapEvento)).getMap();
        assertEquals(1, map.polylines.size());
        assertEquals("4 PESSOAS VÃO PARTICIPAR DESSE EVENTO", text(R.id.indicadorPessoasEventoAqui));
        // Waits until three participant pictures have been requested.
        idleUntil(() -> server.log.stream().filter(l -> l.endsWith("/picture?type=normal")).count() == 3);

        // Joining switches the button to leave, raises the server's count from 4 to 5 and turns
        // the day text white; leaving reverses all three.
        a.findViewById(R.id.joinUnjoin).performClick();
        idleUntil(() -> button() == R.drawable.button_leave);
        assertEquals(5, event("ev-futura").get("total_participants").getAsInt());
        assertEquals(0xffffffff, ((TextView) a.findViewById(R.id.dtDiaInterna)).getCurrentTextColor());

        a.findViewById(R.id.joinUnjoin).performClick();
        idleUntil(() -> button() == R.drawable.button_join);
        assertTrue(server.log.contains("DELETE /me/events/ev-futura"));
        assertEquals(4, event("ev-futura").get("total_participants").getAsInt());
        assertEquals(0xff000000, ((TextView) a.findViewById(R.id.dtDiaInterna)).getCurrentTextColor());

        a.findViewById(R.id.siteEvento).performClick();
        // The site link opens a view intent on the event's own page.
        assertEquals("http://api.sports-news.example/eventos/ev-futura", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPastEventWithoutRouteShowsItsPictureTheCompletedButtonAndShares() throws Exception {
        signIn("glb-bruno");
        // deepCopy keeps the server fixture unchanged while is_participant is overridden in the
        // card.
        JsonObject card = event("ev-antiga").deepCopy();
        card.addProperty("is_participant", false);
        open(new Intent().putExtra("evento", card.toString()));
        // A past event shows the completed image with no click listener, and hides both the map
        // and the participants group.
        idleUntil(() -> button() == R.drawable.button_complete);
        assertFalse(a.findViewById(R.id.joinUnjoin).hasOnClickListeners());
        assertEquals(View.GONE, a.getFragmentManager().findFragmentById(R.id.mapEvento).getView().getVisibility());
        idleUntil(() -> server.log.contains("GET /img/ev-antiga.png"));
        assertEquals(View.GONE, a.findViewById(R.id.grupoPessoasEventoAqui).getVisibility());

        a.getActionBar().getCustomView().findViewById(R.id.ivShareIconEvento).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter targets = dialog.getListView().getAdapter();
        StringBuilder names = new StringBuilder(shadowOf(dialog).getTitle());
        for (int i = 0; i < targets.getCount(); i++) names.append(' ').append(targets.getItem(i));
        assertEquals("Compartilhar Facebook WhatsApp Twitter Instagram E-mail", names.toString());
        // Item 1 is the second target. Its text joins a prompt, the event name, the event's page
        // and the tag.
        shadowOf(dialog).clickOnItem(1);
        Intent whatsapp = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp: Vai encarar? Travessia dos Fortes http://api.sports-news.example/eventos/ev-antiga #euatleta",
                whatsapp.getPackage() + ": " + whatsapp.getStringExtra(Intent.EXTRA_TEXT));
    }
}
