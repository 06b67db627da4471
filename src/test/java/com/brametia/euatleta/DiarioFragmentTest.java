/*
 * Drives the diary tab against the test server. The static helpers create a signed-in user's
 * activities and weigh-ins through form calls, and texts() reads the screens back as one joined
 * string. Each test opens MainActivity, waits for the month views under lnHolder, and checks rows,
 * summaries, the detail map, sharing and deletion. The fields hash, run and months are filled by
 * diary(), and openFebruary() and the delete tests rely on them being set first. Months are listed
 * newest first: child 0 is opened with its rows and child 1 shows only a summary until it is
 * tapped.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.DiarioInterna;
import com.brametia.euatleta.activity.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.gson.JsonParser;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DiarioFragmentTest extends ServerBase {

    /** One form call to the server's own API. */
    static String api(String method, String path, String hash, String form) throws Exception {
        // Every call, whatever its method, carries a form body and the user hash in the header,
        // and the response body is returned without checking the status code.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://api.training-log.example" + path))
                .header("X-EUATLETA-ID", hash).header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, HttpRequest.BodyPublishers.ofString(form)).build(), BodyHandlers.ofString()).body();
    }

    /** Starts and completes an activity through the API (POST /me/activities, PATCH /activities/{uuid}). */
    static String activity(String hash, String type, String started, int meters, int seconds, String... points)
            throws Exception {
        // The activity is first created open (status=0), and only the later PATCH closes it with
        // distance and duration. type is spliced into the form unencoded, so a caller can append
        // extra fields through it, as the trail run does with subtype.
        String uuid = JsonParser.parseString(api("POST", "/me/activities", hash, "type=" + type + "&status=0&started="
                + started)).getAsJsonObject().get("uuid").getAsString();
        String form = "status=1&distance=" + meters + "&duration=" + seconds;
        // Each point becomes its own repeated route.points field, in the order given. With no
        // points the activity has no route, which is why the walk's row shows no thumbnail.
        for (String p : points) form += "&route.points=" + p;
        api("PATCH", "/activities/" + uuid, hash, form);
        // The uuid is returned so tests can later find this activity's DELETE in the server log.
        return uuid;
    }

    /** The visible texts under v, "|"-separated. */
    static String texts(View v) {
        // Hidden or gone views contribute nothing, which is how the collapsed parts of a month
        // drop out of the comparisons.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView is treated as a leaf: its own text is returned even when empty, and no
        // TextView subclass is searched further.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        // Views that are neither text nor groups, such as images, add nothing, and the loop
        // condition also guards the cast for them.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // Empty results are skipped before joining, so an empty label never produces "||". For
            // example, children "MARÇO", "" and "2 ATIVIDADES" give "MARÇO|2 ATIVIDADES".
            if (!t.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(t);
        }
        return sb.toString();
    }

    /**
     * hash is the signed-in user's key on the server, and run is the uuid of the trail run that
     * the delete test targets.
     */
    String hash, run;
    /**
     * Holds the month views. It is reassigned inside idleUntil lambdas, which a field allows and a
     * local would not.
     */
    ViewGroup months;

    /** Ana's diary: two months of activities and weight changes, opened on the Diary tab. */
    MainActivity diary() throws Exception {
        hash = signIn("glb-ana");
        loadCatalogue();
        // The run covers 4450 m in 1500 s, which the row shows as pace 5'37'': 1500 / 4.45 ≈ 337 s
        // per km, or 5 min 37 s. Its five points step 0.01 degrees of latitude south.
        run = activity(hash, "running&subtype=trail", "2025-03-10T07:00:00", 4450, 1500, // a run on trail
                "-22.90,-43.17", "-22.91,-43.17", "-22.92,-43.17", "-22.93,-43.17", "-22.94,-43.17");
        // Weigh-ins are sent in grams and out of date order. The diary orders them by weight_date,
        // so the 61000 g weigh-in is the later one and is reported as 2 kg lost from 63000 g.
        api("PUT", "/me", hash, "weight=61000&weight_date=20250305T080000");
        activity(hash, "walking", "2025-03-03T18:00:00", 3000, 2400);
        activity(hash, "biking", "2025-02-14T09:00:00", 20000, 3600);
        api("PUT", "/me", hash, "weight=63000&weight_date=20250220T080000");
        // The activity is built only after all the data is on the server, so its first load sees
        // everything.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.actionbar.selectTab(MainActivity.tabDiary);
        // Waits until exactly two month views exist, one for each month that has entries.
        idleUntil(() -> (months = main.findViewById(R.id.lnHolder)) != null && months.getChildCount() == 2);
        return main;
    }

    /** Taps February's summary and waits for its list to open. */
    ListView openFebruary() throws Exception {
        // Tapping the collapsed summary of the older month starts its load, and the list is looked
        // up on that same month view.
        months.getChildAt(1).findViewById(R.id.rlMonthCollapsed).performClick();
        ListView list = months.getChildAt(1).findViewById(R.id.listMonth);
        idleUntil(() -> list.getAdapter() != null);
        // Advances the main looper clock two seconds so that delayed posts from the expansion have
        // run before rows are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return list;
    }

    @Test
    public void newestMonthOpenWithItsRowsOthersAsSummaries() throws Exception {
        diary();
        View march = months.getChildAt(0);
        ListView list = march.findViewById(R.id.listMonth);
        assertEquals("MARÇO|2 ATIVIDADES", texts(march.findViewById(R.id.rlMonthExpanded)));
        // Rows alternate with gap rows: four days without activity between the run and the
        // weigh-in, then one between the weigh-in and the walk. The walk's pace is 2400 s over 3
        // km = 800 s/km = 13'20''.
        assertEquals("10|MAR|00'25'00''|4,4 km|5'37''|249.083 kcal|4 dias sem atividades"
                + "|5|MAR|2kg perdidos! Peso final 61kg|Medição anterior: 20/fev|1 dia sem atividades"
                + "|3|MAR|00'40'00''|3 km|13'20''|159.6 kcal", texts(list));
        // Child 0 is the run, which has a route; child 4 is the walk, which was created without
        // points.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivThumb).getVisibility()); // with a route
        assertEquals(View.GONE, list.getChildAt(4).findViewById(R.id.ivThumb).getVisibility());
        assertEquals(R.drawable.ic_walking,
                shadowOf(((ImageView) list.getChildAt(4).findViewById(R.id.ivModalidade)).getDrawable()).getCreatedFromResId());

        View february = months.getChildAt(1);
        assertEquals(View.GONE, february.findViewById(R.id.listHolder).getVisibility());
        // The collapsed summary totals the month: the ride's 3600 s shows as 01º00'00'' and 20000
        // m as 20km. The 63 kg weigh-in counts as 1 kg gained, so the weight before it is 62 kg,
        // the value the deletion test later sees.
        assertEquals("FEVEREIRO|1 ATIVIDADE|465 kcal|01º00'00''|20km|1kg ganhos! Peso final 63kg",
                texts(february.findViewById(R.id.rlMonthCollapsed)));
        // With a single sport in the month, the extra modality icon is hidden.
        assertEquals(View.GONE, february.findViewById(R.id.ivModality1).getVisibility()); // one modality
    }

    @Test
    public void distancesOfTenKilometresOrMoreShowWholeInTheRowAndTheMonth() throws Exception {
        hash = signIn("glb-ana");
        loadCatalogue();
        // The row shows 12345 m with one decimal as 12,3 km, and the older month's summary shows
        // 1500 m as 1,5km.
        activity(hash, "biking", "2025-03-10T07:00:00", 12345, 1800);
        activity(hash, "walking", "2025-02-03T18:00:00", 1500, 1200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.actionbar.selectTab(MainActivity.tabDiary);
        idleUntil(() -> (months = main.findViewById(R.id.lnHolder)) != null && months.getChildCount() == 2);
        ListView list = months.getChildAt(0).findViewById(R.id.listMonth);
        assertEquals("12,3 km", ((TextView) list.getChildAt(0).findViewById(R.id.tvDistancia)).getText().toString());
        assertEquals("1,5km", texts(months.getChildAt(1).findViewById(R.id.tvDistance)));
    }

    @Test
    public void tappingASummaryOpensThatMonthAndItsHeaderClosesIt() throws Exception {
        diary();
        View february = months.getChildAt(1);
        ListView list = openFebruary();
        // Opening a month fetches it from the server by year and month.
        assertTrue(server.log.contains("GET /me/diary?date=2025-02"));
        // The opened month puts the weigh-in first, then a five-day gap before the ride. The
        // ride's pace is 3600 s over 20 km = 180 s/km = 3'00''.
        assertEquals("FEVEREIRO|1 ATIVIDADE|20|FEV|1kg ganhos! Peso final 63kg|5 dias sem atividades"
                + "|14|FEV|01'00'00''|20 km|3'00''|465.0 kcal", texts(february));

        // Tapping the expanded header collapses the month again.
        february.findViewById(R.id.rlMonthExpanded).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, february.findViewById(R.id.listHolder).getVisibility());
        assertEquals(View.VISIBLE, february.findViewById(R.id.rlMonthCollapsed).getVisibility());
    }

    @Test
    public void tappingAnActivityOpensItsDetailWithTheRouteOnTheMap() throws Exception {
        MainActivity main = diary();
        ListView list = months.getChildAt(0).findViewById(R.id.listMonth);
        // Row 0 is the trail run. The click starts DiarioInterna, and the intent taken from the
        // shadow is used to build it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        DiarioInterna detail = Robolectric.buildActivity(DiarioInterna.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("TEMPO|00'25'00''|DISTÂNCIA (KM)|4,4|RITMO|5'37''", texts(detail.findViewById(android.R.id.content)));
        GoogleMap map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap();
        // One polyline holds all five route points and is coloured by the run's category.
        assertEquals(5, map.polylines.get(0).points.size());
        assertEquals(detail.getColor(R.color.cat_running), map.polylines.get(0).color);
        // Markers 0 and 1 are start and finish, and markers 2 to 5 are the per-km pins.
        assertEquals(6, map.markers.size()); // start, finish and one pin per km
        assertEquals(R.drawable.ic_running_pinopercurso, map.markers.get(0).icon.resourceId);
        assertEquals(R.drawable.ic_running_pinopercursochegada, map.markers.get(1).icon.resourceId);
        for (int i = 0; i < 6; i++) {
            // Start is at -22.90 and finish is 0.04 further south at -22.94. The km pins, for i
            // from 2 to 5, sit at -22.89 - i/100, that is -22.91 to -22.94, one per 0.01-degree
            // step of about 1.1 km.
            assertEquals(i < 2 ? -22.90 - i * 0.04 : -22.89 - i / 100.0, map.markers.get(i).position.latitude, 1e-9);
        }
        // The last km pin is drawn from a generated bitmap rather than a resource.
        assertTrue(map.markers.get(5).icon.bitmap != null);
        // The camera centres on -22.92, halfway between start and finish.
        assertEquals(-22.92, map.camera.target.latitude, 1e-6);

        // the detail's share icon reaches Facebook as well
        detail.getActionBar().getCustomView().findViewById(R.id.ivShareIcon).performClick();
        // Item 0 of the share dialog is Facebook.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent facebook = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(ActivityFacebook.class.getName(), facebook.getComponent().getClassName());
        // The share text gives the distance with two decimals, 4,45km, while the row shows 4,4 km.
        assertEquals("Corri 4,45km em 00'25'00'' #euatleta", facebook.getStringExtra("url_to_share"));
    }

    private static void longPress(ListView list, int row, int option) {
        // The long-click listener is called directly with the row's view and position, and then
        // the option is picked in the dialog it opens. In these tests option 0 is share and option
        // 1 is delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void longPressSharesToEachOfTheFiveTargets() throws Exception {
        MainActivity main = diary();
        ListView list = months.getChildAt(0).findViewById(R.id.listMonth);
        Intent[] sent = new Intent[5];
        for (int i = 0; i < 5; i++) {
            // Each round long-presses the run and chooses share, then picks target i in the dialog
            // that follows, so every target gets a fresh dialog.
            longPress(list, 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            sent[i] = shadowOf(main).getNextStartedActivity();
        }
        String text = "Corri 4,45km em 00'25'00''";
        // The share flow writes the captured image to external storage, and the third target
        // attaches that file as its stream.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "euAtleta/tmp.png").exists());
        assertEquals(ActivityFacebook.class.getName(), sent[0].getComponent().getClassName());
        assertEquals(text + " #euatleta", sent[0].getStringExtra("url_to_share"));
        // Index 0 is never read; the first target is checked by its component instead of a
        // package.
        String[] apps = {null, "com.whatsapp", "com.twitter.android", "com.instagram.android"};
        for (int i = 1; i < 4; i++) assertEquals(apps[i], sent[i].getPackage());
        assertEquals(text + " #euatleta", sent[1].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(text, sent[2].getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("file:///sdcard/euAtleta/tmp.png", sent[2].getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(text, sent[3].getStringExtra(Intent.EXTRA_TEXT));
        // The fifth target wraps the mail intent under EXTRA_INTENT, so its type and text are read
        // from the inner intent.
        Intent mail = sent[4].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822 " + text, mail.getType() + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressDeleteRemovesTheEntryFromTheListAndTheServer() throws Exception {
        diary();
        ListView list = months.getChildAt(0).findViewById(R.id.listMonth);
        // Overwriting the stored hash makes the server refuse the delete, and the list still has
        // its five rows afterwards.
        prefs().edit().putString("euatleta_hash", "expired").commit(); // a refused delete keeps the row
        longPress(list, 0, 1);
        idleUntil(() -> server.log.contains("DELETE /activities/" + run));
        shadowOf(getMainLooper()).idle();
        assertEquals(5, list.getChildCount());
        // Restoring the real hash lets the second delete succeed.
        prefs().edit().putString("euatleta_hash", hash).commit();
        longPress(list, 0, 1);
        // The server goes from three activities to two, and the list drops from five rows to four.
        idleUntil(() -> server.users.get(hash).getAsJsonArray("activities").size() == 2);
        idleUntil(() -> list.getChildCount() == 4);
        // The run's row is gone, so the gap row that followed it is now first.
        assertEquals("4 dias sem atividades", texts(list.getChildAt(0)));
        // The server also decrements the user's total_activities counter.
        assertEquals(2, server.users.get(hash).getAsJsonObject("user").get("total_activities").getAsInt());
    }

    @Test
    public void deletingAWeightChangeInAnOpenedMonthRecomputesTheNextOne() throws Exception {
        MainActivity main = diary();
        ListView list = openFebruary();
        // Row 0 of the opened older month is its weigh-in. Choosing share on it opens no activity,
        // so clicking item 0 of the latest dialog starts nothing.
        longPress(list, 0, 0); // a weight row has nothing to share
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Deleting the weigh-in leaves one weight on the server. The user's current weight stays
        // 61000 because the later weigh-in is kept.
        longPress(list, 0, 1);
        idleUntil(() -> server.users.get(hash).getAsJsonArray("weights").size() == 1);
        assertEquals(61000, server.users.get(hash).getAsJsonObject("user").get("weight").getAsInt());
        // The old holder is kept in a local because the lambda reassigns the field. Leaving and
        // returning to the tab rebuilds the diary, and the wait is for a different holder.
        ViewGroup before = months;
        MainActivity.actionbar.selectTab(MainActivity.tabAssist);
        MainActivity.actionbar.selectTab(MainActivity.tabDiary);
        idleUntil(() -> (months = main.findViewById(R.id.lnHolder)) != before && months.getChildCount() == 2);
        ListView march = months.getChildAt(0).findViewById(R.id.listMonth);
        // The later weigh-in is recomputed against 62 kg, the weight left before it, so it now
        // shows 1 kg lost instead of 2. The older month then reports 0 kg lost with 62 kg as the
        // final weight.
        assertEquals("5|MAR|1kg perdidos! Peso final 61kg", texts(march.getChildAt(2)));
        assertEquals("FEVEREIRO|1 ATIVIDADE|465 kcal|01º00'00''|20km|0kg perdidos! Peso final 62kg",
                texts(months.getChildAt(1).findViewById(R.id.rlMonthCollapsed)));
    }
}
