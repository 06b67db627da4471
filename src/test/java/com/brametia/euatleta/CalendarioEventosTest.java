/*
 * Exercises the yearly events calendar against the server data. Each test may add events copied
 * from the first stored event, signs in, opens CalendarioEventos and waits for a redraw through
 * its static progress dialog. Month labels and their sport dots are found by position in two rows
 * of six. Dates come from today's date, so expected strings and requests are built when the test
 * runs.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.EventosInterna;
import com.brametia.euatleta.model.Eventos;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class CalendarioEventosTest extends ServerBase {

    /**
     * Index m matches the label month(m) returns, from 0 for January to 11 for December.
     */
    static final String[] MESES = {"JAN", "FEV", "MAR", "ABR", "MAI", "JUN", "JUL", "AGO", "SET", "OUT", "NOV", "DEZ"};
    private final LocalDate today = LocalDate.now();
    private final int year = today.getYear();
    private CalendarioEventos a;

    /** Adds an event at 09:00 of that day, with no one going, to the server's data. */
    private void event(String id, LocalDate day, String sport) {
        // A deep copy inherits every field of the first event while leaving that event untouched;
        // only id, name, sport, date and participants are overridden.
        JsonObject e = server.data.getAsJsonArray("events").get(0).getAsJsonObject().deepCopy();
        e.addProperty("_id", id);
        e.addProperty("name", "Prova " + id);
        e.addProperty("sport", sport);
        // LocalDate prints as yyyy-MM-dd, so the date reads like 2000-01-31T09:00 for that day.
        e.addProperty("date", day + "T09:00");
        e.add("participants_fb_ids", new JsonArray());
        server.data.getAsJsonArray("events").add(e);
    }

    /** Does what, then runs the looper until the calendar has been drawn again. */
    private void reload(Runnable what) throws Exception {
        ProgressDialog before = CalendarioEventos.pd;
        what.run();
        // The wait ends only when the static field holds a different dialog that is no longer
        // showing, so each load must create a new ProgressDialog for this to return.
        idleUntil(() -> CalendarioEventos.pd != before && !CalendarioEventos.pd.isShowing());
    }

    private void open(String glbid) throws Exception {
        signIn(glbid);
        reload(() -> a = Robolectric.buildActivity(CalendarioEventos.class).setup().get());
    }

    private TextView month(int m) {
        // Months 0 to 5 sit in the upper row and 6 to 11 in the lower one; for example, m = 8 is
        // child 2 of the lower row, with the label as that child's first view.
        return (TextView) ((ViewGroup) ((ViewGroup) a.findViewById(m < 6 ? R.id.mesesCima : R.id.mesesBaixo))
                .getChildAt(m % 6)).getChildAt(0);
    }

    private int dot(int m, int i) {
        // The dots are child 1 of the month's cell, and a hidden dot reads as 0 so that "no dot"
        // can be asserted.
        View dot = ((ViewGroup) ((ViewGroup) month(m).getParent()).getChildAt(1)).getChildAt(i);
        return dot.getVisibility() == View.GONE ? 0 : ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theYearShowsItsMonthsSportsAndEventCards() throws Exception {
        event("ev-extra", today, "walking");
        event("ev-sem-local", today, "walking");
        JsonArray events = server.data.getAsJsonArray("events");
        // The last added event loses its address and ranges, so its card must show empty
        // information.
        events.get(events.size() - 1).getAsJsonObject().remove("start_address");
        events.get(events.size() - 1).getAsJsonObject().remove("ranges");
        open("glb-bruno");
        Spinner years = a.getActionBar().getCustomView().findViewById(R.id.filtroAno);
        assertEquals("Calendário " + (year - 1) + "|Calendário " + year + "|Calendário " + (year + 1),
                years.getItemAtPosition(0) + "|" + years.getItemAtPosition(1) + "|" + years.getItemAtPosition(2));
        // The spinner lists the previous, current and next year, with the current year selected.
        assertEquals(1, years.getSelectedItemPosition());
        assertTrue(server.log.contains("GET /events/calendar?page=0&limit=5&date="
                + today.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))));
        for (int m = 0; m < 12; m++) assertEquals(MESES[m], month(m).getText().toString());

        // empty is the month six away from now, for example October when now is April (3 → 9);
        // none of the events used here falls in it.
        int now = today.getMonthValue() - 1, empty = (now + 6) % 12;
        assertEquals(Typeface.DEFAULT_BOLD, month(now).getTypeface());
        assertEquals(Color.parseColor("#94c83d"), dot(now, 0));
        assertEquals(Color.parseColor("#ffcb31"), dot(now, 1));
        assertEquals(0, dot(now, 3));
        assertEquals(Color.parseColor("#DCDCDC"), month(empty).getCurrentTextColor());
        assertFalse(month(empty).hasOnClickListeners());

        ListView mine = a.findViewById(R.id.listaMeusEventos);
        View card = mine.getChildAt(0), other = ((ListView) a.findViewById(R.id.listaEventos)).getChildAt(0);
        assertEquals("Corrida da Baía|Marina da Glória|5, 10|" + today.format(DateTimeFormatter.ofPattern("dd")) + "|" + MESES[now],
                text(card, R.id.evNome) + "|" + text(card, R.id.evLocal) + "|" + text(card, R.id.evInformacoes)
                        + "|" + text(card, R.id.dtDia) + "|" + text(card, R.id.dtMes));
        assertEquals("Prova ev-extra", text(other, R.id.evNome));
        // Both colours go into one string, so a failure shows both: white on the joined event's
        // badge, black on the other card.
        assertEquals(Color.WHITE + " " + Color.BLACK, ((TextView) card.findViewById(R.id.dtDia)).getCurrentTextColor()
                + " " + ((TextView) other.findViewById(R.id.dtDia)).getCurrentTextColor()); // joined: orange badge

        // a recycled row shows the next event's own address and ranges
        ListView others = a.findViewById(R.id.listaEventos);
        // The row built for position 0 is reused for position 1, which has no address or ranges,
        // and then reused again for position 0, checking that no field or visibility carries over.
        View row = others.getAdapter().getView(1, others.getAdapter().getView(0, null, others), others);
        assertEquals("", text(row, R.id.evInformacoes));
        row = others.getAdapter().getView(0, row, others);
        assertEquals("Marina da Glória " + View.VISIBLE, text(row, R.id.evLocal) + " " + row.findViewById(R.id.evLocal).getVisibility());

        // the card opens the event; Back there reloads the calendar
        mine.performItemClick(card, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertTrue(detail.getStringExtra("evento").contains("\"_id\":\"ev-hoje\""));
        EventosInterna e = Robolectric.buildActivity(EventosInterna.class, detail).setup().get();
        // Back on the detail screen reloads the calendar, so two page-0 requests are expected: the
        // one from open and this one.
        reload(() -> e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, server.log.stream().filter(l -> l.startsWith("GET /events/calendar?page=0")).count());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void onAnEnglishDeviceTheYearOpensAndAMonthTapFiltersIt() throws Exception {
        event("ev-remo", today, "rowing");
        open("glb-bruno");
        int now = today.getMonthValue() - 1;
        assertEquals(Color.parseColor("#A9A9A9"), dot(now, 1)); // a sport with no colour of its own
        reload(() -> month(now).performClick());
        // A month tap asks for the first of that month without zero padding, for example "-4-1"
        // for April.
        assertTrue(server.log.contains("GET /events/calendar?page=0&limit=5&date=" + year + "-" + (now + 1) + "-1"));
        reload(() -> month(now).performClick());
        // A second tap on the same month goes back to today's date, zero-padded.
        assertTrue(server.log.get(server.log.size() - 1).endsWith("&date=" + year + "-" + today.format(DateTimeFormatter.ofPattern("MM-dd"))));
    }

    @Test
    public void aMonthTapFiltersItASecondClearsItAndPullingLoadsTheNextPage() throws Exception {
        // Six events, from March to August of the previous year, all on the 10th.
        for (int m = 3; m <= 8; m++) event("ev-" + m, LocalDate.of(year - 1, m, 10), "running");
        open("glb-ana");
        Spinner years = a.getActionBar().getCustomView().findViewById(R.id.filtroAno);
        // Position 0 is the previous year; with a page limit of 5, only five of its six events
        // show.
        reload(() -> years.setSelection(0, false));
        ListView others = a.findViewById(R.id.listaEventos);
        assertEquals("PROVAS ANTERIORES 5", ((TextView) a.findViewById(R.id.labelProx)).getText() + " " + others.getCount());

        // Index 2 is March, so only ev-3 is listed and the month cell is shaded grey.
        reload(() -> month(2).performClick());
        assertTrue(server.log.contains("GET /events/calendar?page=0&limit=5&date=" + (year - 1) + "-3-1"));
        assertEquals("Prova ev-3 1", text(others.getChildAt(0), R.id.evNome) + " " + others.getCount());
        assertEquals(Color.parseColor("#A9A9A9"), ((ColorDrawable) ((View) month(2).getParent()).getBackground()).getColor());

        reload(() -> month(2).performClick());
        // The second tap drops the filter and asks again from January 1 of that year.
        assertTrue(server.log.get(server.log.size() - 1).endsWith("page=0&limit=5&date=" + (year - 1) + "-1-1"));
        assertEquals(5, others.getCount());
        assertEquals(Color.BLACK, month(2).getCurrentTextColor());

        // the user scrolls to the end, drags it up past the footer and lets go
        PullToRefreshScrollView scroll = a.findViewById(R.id.pull_refresh_scrollview);
        // Scrolling by the content's full height reaches the bottom, where pulling up loads the
        // next page.
        scroll.getRefreshableView().scrollTo(0, scroll.getRefreshableView().getChildAt(0).getHeight());
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // The finger moves up from 400 to 0 in steps of 20.
        for (int y = 380; y >= 0; y -= 20) scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 0, 0));
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the footer's scroll animation
            return others.getCount() > 5;
        });
        // The next page keeps the same date and is appended, so the list runs from ev-3 to ev-8 in
        // order.
        assertTrue(server.log.contains("GET /events/calendar?page=1&limit=5&date=" + (year - 1) + "-1-1"));
        assertEquals("Prova ev-3", ((Eventos) others.getAdapter().getItem(0)).getNome());
        assertEquals("Prova ev-8", ((Eventos) others.getAdapter().getItem(5)).getNome());
    }
}
