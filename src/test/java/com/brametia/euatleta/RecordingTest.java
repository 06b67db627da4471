/*
 * End-to-end recording tests for Ana. The hub's TREINO tab sets up a sport and a start time, and a
 * start request creates the activity on the test server. The hub then finishes into live tracking
 * or entry by hand, and from there into the summary that saves the activity. The helpers chain in
 * that order: treino opens the tab; start picks a sport page and an optional yesterday date and
 * returns the next screen's intent; track builds RunningActivity with GPS granted and runs the
 * service it asks for; fix feeds it timed locations. The service and the window-visibility
 * property are shared state and are torn down after every test.
 */
package com.brametia.euatleta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.brametia.euatleta.activity.*;
import com.brametia.euatleta.gpstracking.GPSService;
import com.brametia.euatleta.helper.InfiniteViewPager;
import com.brametia.euatleta.model.Atividade;
import com.google.android.gms.maps.*;
import com.google.gson.*;

import java.time.Duration;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

/** Recording an activity as Ana: the hub, training set-up, live tracking, entry by hand, the summary. */
public class RecordingTest extends ServerBase {

    private AtividadeActivity hub;
    private AtividadeManualActivity manual;
    /**
     * The shadow location manager that fix() feeds; track() sets it.
     */
    private ShadowLocationManager gps;
    /**
     * Null when the live screen starts no GPS service, as for a swim.
     */
    private ServiceController<GPSService> service;

    private View treino() throws Exception {
        signIn("glb-ana");
        loadCatalogue();
        hub = Robolectric.buildActivity(AtividadeActivity.class).setup().get();
        hub.getActionBar().selectTab(hub.getActionBar().getTabAt(1));
        // Tab changes are committed asynchronously; executing them now makes the treino fragment
        // and its view available at once.
        hub.getFragmentManager().executePendingTransactions();
        return hub.getFragmentManager().findFragmentByTag("treino").getView();
    }

    /** Starts the sport that many pages right of running, now or yesterday; the screen it opens. */
    private Intent start(int pages, boolean now) throws Exception {
        View v = treino();
        InfiniteViewPager pager = v.findViewById(R.id.pagerModalidade);
        // Page offset from running: in these tests 1 is caminhada and 3 is the swim; no smooth
        // scroll, so the page changes at once.
        pager.setCurrentItem(pager.getCurrentItem() + pages, false);
        if (!now) {
            v.findViewById(R.id.setData).performClick();
            Calendar c = Calendar.getInstance();
            // Yesterday is computed with Calendar, so the month and year roll back correctly on
            // the first of a month.
            c.add(Calendar.DAY_OF_MONTH, -1);
            ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dtPicker))
                    .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        }
        v.findViewById(R.id.llIniciarModalidade).performClick();
        // The hub finishes once the start is accepted, and only then is the next screen's intent
        // recorded.
        idleUntil(() -> hub.isFinishing());
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The live screen with GPS on; the test plays the system (a visible window, the service started). */
    private RunningActivity track(Intent i) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Makes Robolectric treat windows as visible; stopTracking clears it so it does not leak
        // into other tests.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        RunningActivity run = Robolectric.buildActivity(RunningActivity.class, i).setup().get();
        Intent started = shadowOf(run).getNextStartedService();
        // The service start is only recorded, so it is created here; if no start was recorded,
        // service stays null.
        service = started == null ? null : Robolectric.buildService(GPSService.class, started).create();
        return run;
    }

    /** Six seconds later, a GPS fix at that latitude. */
    private void fix(double lat) {
        // Six seconds pass before each fix, which is what moves the chronometer between points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-43.2);
        l.setAccuracy(10);
        // Stamped with the current elapsed time, which the idle before it has just advanced.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Yesterday's run by hand: 1h02m05s, 5200 typed, the second "academia" venue; Salvar's next screen. */
    private Intent enterByHand() throws Exception {
        manual = Robolectric.buildActivity(AtividadeManualActivity.class, start(0, false)).setup().get();
        manual.findViewById(R.id.etDuration).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.npHour)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.npMinute)).setValue(2);
        ((NumberPicker) picker.findViewById(R.id.npSecond)).setValue(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The digits are appended one at a time so the field's formatting sees each change; 5200
        // ends up shown as 5.200m.
        for (String digit : new String[] {"5", "2", "0", "0"}) ((EditText) manual.findViewById(R.id.etDistance)).append(digit);
        manual.findViewById(R.id.etPlace).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.etSearchFoursquare)).setText("academia");
        ListView list = search.findViewById(R.id.listViewFoursquare);
        // The venue search answers asynchronously, and two results are expected for academia.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        manual.findViewById(R.id.tvSalvar).performClick();
        return shadowOf(manual).getNextStartedActivity();
    }

    /** The summary, with Ana's profile stored as the main screen stores it. */
    private ResumoAtividadeActivity summary(Intent i) {
        // Stores the profile as userData so that the summary can compute calories without fetching
        // it.
        prefs().edit().putString("userData", server.users.values().iterator().next().get("user").toString()).commit();
        return Robolectric.buildActivity(ResumoAtividadeActivity.class, i).setup().get();
    }

    /** Back or the finish icon, then that button of the finish dialog. */
    private static void end(Activity a, boolean back, int button) {
        if (back) a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else a.findViewById(R.id.ivFinish).performClick();
        // Both paths open the same finish dialog; button is its tvFinalizar or tvCancelar.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static GoogleMap map(Activity a) {
        // The map of the MapFragment with id map; the tests read the polylines and markers it has
        // collected.
        return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private JsonObject activity(int n) {
        return server.users.values().iterator().next().getAsJsonArray("activities").get(n).getAsJsonObject();
    }

    private static void waitForIcon(ImageView icon, int drawable) throws InterruptedException {
        // Icons are set asynchronously, so the wait checks the resource the drawable was created
        // from.
        idleUntil(() -> icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable);
    }

    @After
    public void stopTracking() {
        // A test that tracks twice destroys its first service itself, which leaves only the last
        // one for this method.
        if (service != null) service.destroy();
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    @Test
    public void theMainScreensPlusOpensTheHubsThreeTabsAndCloseFinishesIt() throws Exception {
        signIn("glb-ana");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getActionBar().getCustomView().findViewById(R.id.ivAbPlus).performClick();
        ActivityController<AtividadeActivity> c = Robolectric.buildActivity(AtividadeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        c.get().getActionBar().selectTab(c.get().getActionBar().getTabAt(1));
        c.get().getFragmentManager().executePendingTransactions();
        // turned, the hub shows one tab's screen, not the old one under a new one
        hub = c.recreate().get();
        hub.getFragmentManager().executePendingTransactions();
        // After the recreate, only one tab page sits in the content view.
        assertEquals(1, ((ViewGroup) hub.findViewById(android.R.id.content)).getChildCount());
        ActionBar bar = hub.getActionBar();
        assertEquals(3, bar.getTabCount());
        String[] titles = {"PROVA", "TREINO", "PESO"};
        for (int t = 0; t < 3; t++) assertEquals(titles[t], text(bar.getTabAt(t).getCustomView(), R.id.tabTitle));
        // ivFechar on the action bar finishes the hub.
        bar.getCustomView().findViewById(R.id.ivFechar).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void setsUpATrailRunNowAndStartsTracking() throws Exception {
        View v = treino();
        InfiniteViewPager pager = v.findViewById(R.id.pagerModalidade);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // Page 1 is caminhada: its label, start text, colour and icon all follow the page.
        assertEquals("caminhada, ", text(v, R.id.tvCategoria));
        assertEquals("Vamos caminhar!", text(v, R.id.tvIniciarModalidade));
        assertEquals(0xffffcb31, ((ColorDrawable) v.findViewById(R.id.llIniciarModalidade).getBackground()).getColor());
        waitForIcon(v.findViewById(R.id.ivIconeModalidade), R.drawable.ic_caminhada);

        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        assertEquals("corrida, ", text(v, R.id.tvCategoria));
        v.findViewById(R.id.tvSubCategoria).performClick();
        // Item 1 of the sub-category list is trilha, which is saved as subtype trail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("trilha", text(v, R.id.tvSubCategoria));
        v.findViewById(R.id.setData).performClick();
        // Confirming the date dialog unchanged keeps the start at now.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        assertEquals("agora, ", text(v, R.id.tvTemporizador));
        // Indoor and then outdoor leaves outdoor chosen, which the passed activity's isOutdor
        // reflects.
        v.findViewById(R.id.llIndoor).performClick();
        v.findViewById(R.id.llOutdoor).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivIconeOutdoor).getVisibility());

        v.findViewById(R.id.llIniciarModalidade).performClick();
        idleUntil(() -> hub.isFinishing());
        assertEquals("running", activity(0).get("type").getAsString());
        assertEquals("trail", activity(0).get("subtype").getAsString());
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(RunningActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#94c83d", next.getStringExtra("cor"));
        // The hub's date label is passed on as dataFormatada.
        assertEquals(text(v, R.id.tvData), next.getStringExtra("dataFormatada"));
        assertTrue(new Gson().fromJson(next.getStringExtra("atividade"), Atividade.class).isOutdor());
        // RunningActivity.uuid is static and must match the created activity.
        assertEquals(activity(0).get("uuid").getAsString(), RunningActivity.uuid);
    }

    @Test
    public void aStartTheServerRefusesClosesTheDialogAndSaysSo() throws Exception {
        View v = treino();
        // With no users on the server, the start request is refused.
        server.users.clear();
        v.findViewById(R.id.llIniciarModalidade).performClick();
        // The progress dialog closes and the hub stays open with the connection toast.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("SEM CONEXAO COM A INTERNET", ShadowToast.getTextOfLatestToast());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void tracksARunToItsSummaryAndRouteAndAnUntrackedSwimAfterItHasNone() throws Exception {
        RunningActivity run = track(start(0, true));
        fix(-22.970);
        fix(-22.975);
        fix(-22.980);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The three fixes are 0.005° of latitude apart, so two gaps of about 553.5 m give 1.107m.
        // The clock has run 3 × 6 s + 1.5 s = 19.5 s and shows 19, and 19 s over 1.107 km is a
        // pace of about 17 seconds per km.
        assertEquals("1.107m", text(run, R.id.tvLbDistancia));
        assertEquals("00'00'19''", text(run, R.id.cronometro));
        assertEquals("17\"", text(run, R.id.tvLbRitmo));

        ImageView play = run.findViewById(R.id.ivPlay);
        // Pausing swaps the icon to play, and a fix while paused leaves the chronometer at 19 s.
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        fix(-22.990);
        assertEquals("00'00'19''", text(run, R.id.cronometro));
        play.performClick();
        ImageView lock = run.findViewById(R.id.ivBlock);
        // The first tap shows ic_lock_open, and a second tap only brings the hold-to-unlock toast.
        lock.performClick();
        assertEquals(R.drawable.ic_lock_open, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        assertEquals("Segure para desbloquear", ShadowToast.getTextOfLatestToast());
        // held down and let go: the controls stay unlocked
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());

        end(run, false, R.id.tvFinalizar);
        // with no profile stored yet, the summary fetches it for the calories
        ResumoAtividadeActivity rs = Robolectric.buildActivity(ResumoAtividadeActivity.class, shadowOf(run).getNextStartedActivity()).setup().get();
        // Calories appear once the profile arrives, zero-padded to three digits.
        idleUntil(() -> text(rs, R.id.tvCalorias).endsWith("cal"));
        assertEquals("006cal", text(rs, R.id.tvCalorias));
        // Each of the three fixes becomes a polyline point and a marker.
        assertEquals(3, map(rs).polylines.get(0).points.size());
        assertEquals(3, map(rs).markers.size());
        end(rs, true, R.id.tvFinalizar);
        // Back and then Finalizar on the summary saves it; status 1 and the three route points
        // reach the server.
        idleUntil(() -> activity(0).get("status").getAsString().equals("1"));
        assertEquals(3, activity(0).getAsJsonArray("route.points").size());
        // Destroyed here because track() below overwrites the field, and stopTracking would only
        // reach the second service.
        service.destroy();

        RunningActivity swim = track(start(3, true));
        // A swim starts no GPS service, and its summary draws no route.
        assertNull(service);
        end(swim, false, R.id.tvFinalizar);
        assertTrue(map(summary(shadowOf(swim).getNextStartedActivity())).polylines.isEmpty());
    }

    @Test
    public void cancelWhilePausedGoesToTheHubAndTheNextRunStillTracks() throws Exception {
        RunningActivity run = track(start(0, true));
        // Paused first, then cancelled from Back, which leads to the hub.
        run.findViewById(R.id.ivPlay).performClick();
        end(run, true, R.id.tvCancelar);
        assertEquals(AtividadeActivity.class.getName(), shadowOf(run).getNextStartedActivity().getComponent().getClassName());
        // Destroyed before track() overwrites the field, for the same reason as in the test above.
        service.destroy();

        RunningActivity next = track(start(1, true));
        fix(-22.970);
        fix(-22.975);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One gap of 0.005° shows as 554m, so the second run tracks from zero after the cancelled
        // one.
        assertEquals("554m", text(next, R.id.tvLbDistancia));
    }

    @Test
    public void entersDurationDistanceAndAVenueByHand() throws Exception {
        Intent resumo = enterByHand();
        assertEquals(manual.getIntent().getStringExtra("dataFormatada"), text(manual, R.id.etTime));
        assertEquals("01'02'05''", text(manual, R.id.etDuration));
        // The typed 5200 is shown with a thousands dot and the unit.
        assertEquals("5.200m", text(manual, R.id.etDistance));
        assertEquals("Academia Praia Fit", text(manual, R.id.etPlace));
        assertEquals(-22.967, map(manual).markers.get(0).position.latitude, 1e-9);
        // The venue search request carries the typed text as its query.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("GET /v2/venues/search?") && l.endsWith("&query=academia")));
        assertEquals(ResumoAtividadeActivity.class.getName(), resumo.getComponent().getClassName());

        // emptied by backspace, the field shows its zero and Salvar goes on with no distance
        EditText distance = manual.findViewById(R.id.etDistance);
        distance.setText("7m");
        // Deleting the unit after the 7 is handled as an emptied field, and the text becomes 0m;
        // Salvar still proceeds and the summary shows --.-- for the distance.
        distance.getText().delete(1, 2);
        assertEquals("0m", text(manual, R.id.etDistance));
        manual.findViewById(R.id.tvSalvar).performClick();
        assertEquals("--.--", text(summary(shadowOf(manual).getNextStartedActivity()), R.id.tvDistancia));
    }

    @Test
    public void aSwimFinishedFromBackIsSavedUnderItsOwnUuidWithoutTheLastPlace() throws Exception {
        enterByHand();
        // A swim entered for yesterday after the run: its distance cannot be edited and no venue
        // marker carries over.
        AtividadeManualActivity swim = Robolectric.buildActivity(AtividadeManualActivity.class, start(3, false)).setup().get();
        assertFalse(swim.findViewById(R.id.etDistance).isFocusable());
        assertTrue(map(swim).markers.isEmpty());
        end(swim, true, R.id.tvFinalizar);
        ResumoAtividadeActivity rs = summary(shadowOf(swim).getNextStartedActivity());
        rs.findViewById(R.id.btSalvar).performClick();
        idleUntil(rs::isFinishing);
        // The save is a PATCH of the second activity, by its own uuid rather than the run's.
        assertEquals("PATCH /activities/" + activity(1).get("uuid").getAsString(), server.log.get(server.log.size() - 1));
        assertEquals("true", activity(1).get("is_place").getAsString());
    }

    @Test
    public void summarisesAnEntryByHandSharesEditsAndSaves() throws Exception {
        Intent i = enterByHand();
        ResumoAtividadeActivity rs = summary(i);
        assertEquals("01'02'05''", text(rs, R.id.tvTempo));
        assertEquals("5.2km", text(rs, R.id.tvDistancia));
        // 1h02m05s is 3725 s; over 5.2 km that is about 716 s per km, shown as 11'56''.
        assertEquals("11'56''", text(rs, R.id.tvPace));
        DateTime yesterday = new DateTime().minusDays(1);
        assertEquals(String.valueOf(yesterday.getDayOfMonth()), text(rs, R.id.tvDayOfMonth));
        assertEquals(yesterday.toString("MMM").toUpperCase(), text(rs, R.id.tvMonthOfYear));
        assertEquals("Academia Praia Fit", text(rs, R.id.enderecoFoursquare));
        assertEquals(-22.967, map(rs).markers.get(0).position.latitude, 1e-9);
        // F, 62 kg, 168 cm, 36 years: BMR 1390 a day; 3.1 mph is MET 3.8; for 1.03 h
        assertEquals("228cal", text(rs, R.id.tvCalorias));
        waitForIcon(rs.findViewById(R.id.ivModalidade), R.drawable.ic_running);

        String[] apps = {"com.whatsapp", null, "com.instagram.android", "com.twitter.android"};
        int[] icons = {R.id.compWhatsapp, R.id.compEmail, R.id.compInstagram, R.id.compTwitter};
        for (int n = 0; n < 4; n++) {
            rs.findViewById(icons[n]).performClick();
            Intent share = shadowOf(rs).getNextStartedActivity();
            // For email a chooser is opened, so the package is read from its inner EXTRA_INTENT
            // and must be null; the other icons target their app directly.
            if (apps[n] == null) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[n], share.getPackage());
            assertEquals("Corri 5.200m em 01'02'05''", share.getStringExtra(Intent.EXTRA_TEXT));
        }
        prefs().edit().putString("FACEBOOK_CONNECT", "false").commit(); // as the profile's disconnect leaves it
        rs.findViewById(R.id.compFacebook).performClick();
        // With FACEBOOK_CONNECT false, sharing goes through ActivityFacebook first.
        assertEquals(ActivityFacebook.class.getName(), shadowOf(rs).getNextStartedActivity().getComponent().getClassName());
        rs.getActionBar().getCustomView().findViewById(R.id.ivEditarAtividade).performClick();
        assertEquals(AtividadeManualActivity.class.getName(), shadowOf(rs).getNextStartedActivity().getComponent().getClassName());

        // toDiary is static; it is reset so that only this save can set it.
        MainActivity.toDiary = false;
        // A fresh summary built from the same intent does the save.
        ResumoAtividadeActivity save = summary(i);
        save.findViewById(R.id.btSalvar).performClick();
        idleUntil(save::isFinishing);
        assertTrue(MainActivity.toDiary);
        assertEquals("5200", activity(0).get("distance").getAsString());
        // The saved distance is the typed 5200, and the user's total_activities reaches 1.
        assertEquals(1, server.users.values().iterator().next().getAsJsonObject("user").get("total_activities").getAsInt());
    }
}
