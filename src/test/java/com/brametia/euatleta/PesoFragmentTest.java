/*
 * Drives the PESO tab of the recording hub against the test server: a weight is set from the
 * profile or from the number pickers, can be given a date, and is sent with a PUT to /me. pesoTab
 * reaches the tab the way a user does, from the main screen's plus. It waits for the hub's own
 * switch to TREINO before choosing PESO, so that choice is not undone. Weights travel in grams:
 * the profile's 80500 shows as 80,5Kg and a picked 64kg is stored as 64000. The last test reopens
 * the main screen and checks that the diary lists the change.
 */
package com.brametia.euatleta;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brametia.euatleta.activity.AtividadeActivity;
import com.brametia.euatleta.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PesoFragmentTest extends ServerBase {

    /** The + of the main screen, then the PESO tab. */
    private static AtividadeActivity pesoTab(MainActivity main) throws Exception {
        // The main screen must store the profile under userData first; the tab's starting weight
        // comes from the profile, and with none the first test below sees the picker at 0.
        idleUntil(() -> !prefs().getString("userData", "").isEmpty());
        main.getActionBar().getCustomView().findViewById(R.id.ivAbPlus).performClick();
        // The plus only records an intent and Robolectric does not launch it, so the hub is built
        // from that next started intent.
        AtividadeActivity record = Robolectric.buildActivity(AtividadeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil(() -> record.getActionBar().getSelectedNavigationIndex() == 1); // no races: PROVA gives way to TREINO
        // Tab 2 is PESO; the selection is only queued, so the looper is idled before the tab's
        // views are looked up.
        record.getActionBar().selectTab(record.getActionBar().getTabAt(2));
        shadowOf(getMainLooper()).idle();
        return record;
    }

    @Test
    public void withNoProfileStoredTheWeightCanStillBePicked() throws Exception {
        signIn("glb-ana"); // the profile was never fetched
        // Built directly rather than from the main screen, so userData is never stored.
        AtividadeActivity record = Robolectric.buildActivity(AtividadeActivity.class).setup().get();
        idleUntil(() -> record.getActionBar().getSelectedNavigationIndex() == 1);
        record.getActionBar().selectTab(record.getActionBar().getTabAt(2));
        shadowOf(getMainLooper()).idle();
        TextView weight = record.findViewById(R.id.tvPeso);
        weight.performClick();
        Dialog pickers = ShadowDialog.getLatestDialog();
        // With no profile the npD picker starts at 0; setting it to 7 reads back as 70kg, so that
        // picker holds the tens.
        assertEquals(0, ((NumberPicker) pickers.findViewById(R.id.npD)).getValue());
        ((NumberPicker) pickers.findViewById(R.id.npD)).setValue(7);
        pickers.findViewById(R.id.tvConfirm).performClick();
        assertEquals("70kg", weight.getText().toString());
    }

    @Test
    public void aProfileWeightWithGramsIsSentAsShown() throws Exception {
        String hash = signIn("glb-ana");
        // Weights are kept in grams; 80500 must show as 80,5Kg with a comma and come back in the
        // PUT unchanged.
        server.users.get(hash).getAsJsonObject("user").addProperty("weight", 80500);
        AtividadeActivity record = pesoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("80,5Kg", ((TextView) record.findViewById(R.id.tvPeso)).getText().toString());
        record.findViewById(R.id.llConfirmarPeso).performClick();
        // The PUT is sent asynchronously, so the test waits for it in the server's request log
        // before it reads the stored history.
        idleUntil(() -> server.log.stream().anyMatch(l -> l.startsWith("PUT /me")));
        assertEquals(80500, server.users.get(hash).getAsJsonArray("weights").get(0).getAsJsonObject().get("weight").getAsInt());
    }

    @Test
    public void aRefusedWeightKeepsTheScreenOpenAndSaysSo() throws Exception {
        signIn("glb-ana");
        AtividadeActivity record = pesoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        prefs().edit().putString("euatleta_hash", "expired").commit(); // a session the server no longer knows
        record.findViewById(R.id.llConfirmarPeso).performClick();
        // The refusal arrives asynchronously as a toast, and the hub must not finish.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ocorreu um erro ao tentar alterar o peso.", ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
    }

    @Test
    public void pickersAndDateSetTheWeightThePutRecordsItAndTheDiaryShowsIt() throws Exception {
        String hash = signIn("glb-ana");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        AtividadeActivity record = pesoTab(main);

        TextView weight = record.findViewById(R.id.tvPeso);
        assertEquals("62Kg", weight.getText().toString());
        weight.performClick();
        Dialog pickers = ShadowDialog.getLatestDialog();
        NumberPicker units = pickers.findViewById(R.id.npU);
        assertEquals(2, units.getValue()); // the profile's 62 kg
        // Units 2 → 4 turns 62 into 64; a weight picked this way is written with a lower-case kg,
        // unlike the profile's Kg.
        units.setValue(4);
        pickers.findViewById(R.id.tvConfirm).performClick();
        assertEquals("64kg", weight.getText().toString());

        record.findViewById(R.id.setData).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.dtPicker)).updateDate(2024, 4, 20);
        ((TimePicker) date.findViewById(R.id.tmPicker)).setCurrentHour(8);
        ((TimePicker) date.findViewById(R.id.tmPicker)).setCurrentMinute(30);
        date.findViewById(R.id.tvConfirm).performClick();
        assertEquals("Seg 20 mai 08:30h", ((TextView) record.findViewById(R.id.tvData)).getText().toString());

        record.findViewById(R.id.llConfirmarPeso).performClick();
        // A successful PUT finishes the hub, and the wait keys on that.
        idleUntil(record::isFinishing);
        JsonObject change = server.users.get(hash).getAsJsonArray("weights").get(0).getAsJsonObject();
        // 64 kg goes out as 64000 grams, and the date is sent in the form yyyyMMdd'T'HHmmss.
        assertEquals(64000, change.get("weight").getAsInt());
        assertEquals("20240520T083000", change.get("date").getAsString());
        assertEquals("Peso alterado com sucesso.", ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());

        // The main screen is paused and resumed so that it shows the diary again, now with the new
        // weight.
        c.pause().resume();
        ViewGroup[] months = new ViewGroup[1];
        // The one-element array lets the lambda keep the holder it found; the wait ends once
        // exactly one month is listed.
        idleUntil(() -> (months[0] = main.findViewById(R.id.lnHolder)) != null && months[0].getChildCount() == 1);
        // 62 before and 64 after gives 2kg gained, and a weight change is not counted as an
        // activity.
        assertEquals("MAIO|0 ATIVIDADE|20|MAI|2kg ganhos! Peso final 64kg", DiarioFragmentTest.texts(months[0]));
    }
}
