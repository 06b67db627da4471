/*
 * Tests the PROVA tab of the recording hub, which lists the user's events for today and past ones
 * and starts a race from the one chosen. prova() signs in, loads the catalogue, opens the hub and
 * waits for GET /me/events. The wait ends when the lists get an adapter or when the hub, finding
 * no events, moves to TREINO. Choosing a row and pressing the button creates an activity on the
 * server and finishes the hub, opening manual entry for a past race and live tracking for today's.
 * look() flattens row and button colours plus the button label into one string for comparison.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brametia.euatleta.activity.AtividadeActivity;
import com.brametia.euatleta.activity.AtividadeManualActivity;
import com.brametia.euatleta.activity.RunningActivity;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProvaFragmentTest extends ServerBase {

    private AtividadeActivity hub;
    private View v;

    /** Signs in and opens the hub on its PROVA tab, until the user's events have come. */
    private void prova(String glbid) throws Exception {
        signIn(glbid);
        loadCatalogue();
        hub = Robolectric.buildActivity(AtividadeActivity.class).setup().get();
        v = hub.getFragmentManager().findFragmentByTag("prova").getView();
        // Both ends are needed: a user with events gets adapters, while one without is switched to
        // tab 1 and the lists never fill.
        idleUntil(() -> server.log.contains("GET /me/events") && (hub.getActionBar().getSelectedNavigationIndex() == 1
                || ((ListView) v.findViewById(R.id.listaMinhasProvas)).getAdapter() != null));
    }

    /** Each row's and the button's background colour, and the button's label. */
    private String look(View... rows) {
        StringBuilder s = new StringBuilder();
        // Colours print as unsigned hex that includes alpha, eight digits each.
        for (View r : rows) s.append(Integer.toHexString(((ColorDrawable) r.getBackground()).getColor())).append(' ');
        return s + ((TextView) v.findViewById(R.id.labelIniciarProva)).getText().toString();
    }

    private JsonObject activity() {
        // The first stored user's first activity; each test here signs in only one user.
        return server.users.values().iterator().next().getAsJsonArray("activities").get(0).getAsJsonObject();
    }

    @Test
    public void aPastRaceIsRegisteredByManualEntry() throws Exception {
        prova("glb-bruno");
        ListView today = v.findViewById(R.id.listaMinhasProvas), past = v.findViewById(R.id.listaProvasPassadas);
        View row = past.getChildAt(0);
        // One event for today and one past, two in all across both lists.
        assertEquals("Corrida da Baía|Meia Maratona do Rio|2", ((TextView) today.getChildAt(0).findViewById(R.id.evNome)).getText()
                + "|" + ((TextView) row.findViewById(R.id.evNome)).getText() + "|" + (today.getCount() + past.getCount()));

        past.performItemClick(row, 0, 0);
        // A selected past race gives the button the label registrar prova.
        assertEquals("fffffac2 fff37021 registrar prova", look(row, v.findViewById(R.id.btIniciarProva)));
        v.findViewById(R.id.btIniciarProva).performClick();
        idleUntil(() -> hub.isFinishing());
        // The started time is that of the past event in the server data, twelve days back at
        // 06:30.
        LocalDate day = LocalDate.now().minusDays(12);
        assertEquals("running " + day + "T06:30:00", activity().get("type").getAsString() + " " + activity().get("started").getAsString());
        Intent manual = shadowOf(hub).getNextStartedActivity();
        assertEquals(AtividadeManualActivity.class.getName(), manual.getComponent().getClassName());
        // The same moment, formatted as dd/MM/yyyy HH:mm, is handed to manual entry.
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 06:30", manual.getStringExtra("dataFormatada"));
        assertTrue(manual.getStringExtra("atividade").contains("\"event_id\":\"ev-passada\""));
        // AtividadeManualActivity.uuid is static and is set to the created activity's uuid.
        assertEquals(activity().get("uuid").getAsString(), AtividadeManualActivity.uuid);
    }

    @Test
    public void todaysRaceIsSelectedUnselectedAndTrackedLive() throws Exception {
        prova("glb-bruno");
        ListView today = v.findViewById(R.id.listaMinhasProvas);
        View row = today.getChildAt(0);
        today.performItemClick(row, 0, 0);
        // Two clicks on the same row select it and then unselect it, restoring the grey look and
        // the selecionar prova label.
        today.performItemClick(row, 0, 0);
        assertEquals("ffefefef ffababab selecionar prova", look(row, v.findViewById(R.id.btIniciarProva)));

        today.performItemClick(row, 0, 0);
        v.findViewById(R.id.btIniciarProva).performClick();
        today.performItemClick(row, 0, 0); // unselected again while the request is on its way
        // The start still goes through: the hub finishes and live tracking opens even though the
        // row was unselected after the press.
        idleUntil(() -> hub.isFinishing());
        Intent live = shadowOf(hub).getNextStartedActivity();
        assertTrue(live.getStringExtra("dataFormatada").startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy "))));
        assertEquals(RunningActivity.class.getName() + " #94c83d", live.getComponent().getClassName() + " " + live.getStringExtra("cor"));
        assertTrue(activity().get("started").getAsString().startsWith(LocalDate.now().toString()));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnEventsRanges() throws Exception {
        JsonObject bare = server.data.getAsJsonArray("events").get(1).getAsJsonObject().deepCopy();
        bare.addProperty("_id", "ev-sem-distancias");
        bare.remove("ranges");
        server.data.getAsJsonArray("events").add(bare);
        prova("glb-bruno");
        ListView past = v.findViewById(R.id.listaProvasPassadas);
        // The view built for row 0 is passed back as convertView for row 1, whose event has no
        // ranges, so its information text must be blank rather than carry row 0's.
        View row = past.getAdapter().getView(1, past.getAdapter().getView(0, null, past), past);
        assertEquals("", ((TextView) row.findViewById(R.id.evInformacoes)).getText().toString());
    }

    @Test
    public void withNoEventsTheHubSwitchesToTreino() throws Exception {
        // glb-ana has no events, so the hub leaves PROVA for TREINO.
        prova("glb-ana");
        assertEquals(1, hub.getActionBar().getSelectedNavigationIndex());
    }
}
