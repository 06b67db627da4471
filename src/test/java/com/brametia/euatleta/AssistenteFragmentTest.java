/*
 * Drives the assistant feed of MainActivity under Robolectric against the ServerBase test server.
 * Each test signs a user in, adds sport preferences to that user's server record, starts the
 * activity and waits for cards, then finds cards by the text of their title view. The tests cover
 * card order, countdowns and colours, the screen each card opens, swipe dismissal with undo,
 * pull-to-refresh, paging and the news reader. Request checks count lines in server.log, so each
 * count includes every request made earlier in the same test.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brametia.euatleta.activity.ActivityFacebook;
import com.brametia.euatleta.activity.CalendarioEventos;
import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.activity.NoticiaInternaActivity;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.brametia.euatleta.model.AssistenteItem;
import com.brametia.euatleta.model.Modalidade;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class AssistenteFragmentTest extends ServerBase {

    /**
     * Set by open; every view helper reads the activity through it, so open must run first.
     */
    private ActivityController<MainActivity> c;
    /**
     * The value signIn returns, used as the key into server.users by prefer.
     */
    private String hash;

    private void prefer(String type, String name) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("name", name);
        // This changes only the server's copy, so the app sees the new preference on its next
        // request, which is why later tests follow it with a pull or a resume.
        server.users.get(hash).getAsJsonArray("prefs").add(p);
    }

    /** Signs Ana in with these sports and opens the app on its default tab, the assistant. */
    private void open(String... sports) throws Exception {
        hash = signIn("glb-ana");
        for (String sport : sports) prefer("sports", sport);
        c = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits only until the first card exists, not until every card is laid out.
        idleUntil(() -> holder().getChildCount() > 0);
    }

    private LinearLayout holder() {
        return (LinearLayout) c.get().findViewById(R.id.lnCardsHolder);
    }

    /** Each card's title, top to bottom. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < holder().getChildCount(); i++) {
            TextView t = (TextView) holder().getChildAt(i).findViewById(R.id.assistente_titulo);
            // Cards without a title view count as "-", so list indexes still match child indexes.
            titles.add(t == null ? "-" : t.getText().toString());
        }
        return titles;
    }

    private View card(String title) {
        // With duplicate titles the first card wins.
        return holder().getChildAt(titles().indexOf(title));
    }

    private String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return c.get().getResources().getColor(id);
    }

    /** The screen the tap on a card's front starts. */
    private Intent tap(String title) {
        card(title).findViewById(R.id.frontClicable).performClick();
        // getNextStartedActivity consumes the intent, so each tap returns only the screen it
        // started.
        return shadowOf(c.get()).getNextStartedActivity();
    }

    private static String screen(Intent i) {
        // A short class name such as ".activity.PreferenciasActivity" becomes
        // "PreferenciasActivity".
        return i.getComponent().getShortClassName().replace(".activity.", "");
    }

    /** The cards for running and biking, after the first time (the welcome card shows only once). */
    private static final String RUNNING_AND_BIKING = "[Corrida da Baía, Pedal Noturno, Corrida de Reis, "
            + "Configure suas preferências, Conecte-se ao Facebook, Deslize para descartar, "
            + "Aterro do Flamengo, Lagoa Rodrigo de Freitas, Quinta da Boa Vista, Ciclovia de Copacabana, "
            + "Como escolher o tênis de corrida, Hidratação nos treinos de verão, O que comer antes de pedalar]";

    @Test
    public void feedShowsTheSystemCardsAndTheNearSuggestionsInTheCodesOrder() throws Exception {
        open("running", "biking");
        // Only the first load inserts the welcome card after "Corrida de Reis"; the flag is then
        // false, which is why the shared constant leaves it out.
        assertEquals(RUNNING_AND_BIKING.replace("Reis, ", "Reis, Bem-vindo ao EuAtleta!, "), titles().toString());
        assertFalse(prefs().getBoolean("show_wellcome_card", true));
        // the countdown counts the days left to Pedal Noturno (in 20 days at 20:00), on the sport's colour
        View pedal = card("Pedal Noturno");
        // DAYS.between counts whole days. At 10:00 the gap to 20:00 twenty days on is 20 days 10
        // hours, giving "20"; at 21:00 it is 19 days 23 hours, giving "19".
        long days = ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDate.now().plusDays(20).atTime(20, 0));
        assertEquals(String.format("%02d", days), text(pedal, R.id.lb_dia));
        assertEquals(color(R.color.cat_biking), ((ColorDrawable) pedal.findViewById(R.id.fundoData).getBackground()).getColor());
        assertEquals("01", text(card("Corrida da Baía"), R.id.lb_dia));
        View reis = card("Corrida de Reis");
        assertEquals("10", text(reis, R.id.kmEventoSugerido));
        assertEquals(color(R.color.cat_running), ((TextView) reis.findViewById(R.id.lb_diaEvento)).getCurrentTextColor());
    }

    @Test
    public void anEmptyAnswerShowsTheNoSuggestionsCardThatOpensThePreferences() throws Exception {
        // With these three flags off and an open Facebook session, no system card is left, so the
        // only card is the one the empty answer produces.
        prefs().edit().putBoolean("show_wellcome_card", false).putBoolean("show_config_card", false)
                .putBoolean("show_swipe_card", false).commit();
        Session facebook = new Session();
        facebook.open();
        Session.setActiveSession(facebook);
        open();
        assertEquals(1, holder().getChildCount());
        // pd is a static dialog on the fragment; it must be dismissed even when the answer is
        // empty.
        assertFalse(AssistenteFragment.pd.isShowing());
        holder().findViewById(R.id.lnPreferencias).performClick();
        assertEquals("PreferenciasActivity", screen(shadowOf(c.get()).getNextStartedActivity()));
    }

    @Test
    public void everyCardShowsAfterTheFacebookCardWasTappedAndOfAnUnknownType() throws Exception {
        // With this preference set, the card list differs from RUNNING_AND_BIKING in its last
        // entry.
        prefs().edit().putString("FACEBOOK_CONNECT", "true").commit();
        open("gym");
        assertEquals("Cinco exercícios para o core", titles().get(titles().size() - 1));
        // a card of a type the app does not know shows with its title
        CategoryLists.assistenteList.add(new AssistenteItem("desafio", "Desafio do mês", "", new Modalidade("", ""), "", R.drawable.ic_star));
        AssistenteFragment.asyncHandler(false);
        assertEquals("Desafio do mês", titles().get(0));
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        open("running", "biking");
        Intent news = tap("Como escolher o tênis de corrida");
        // A news card passes its own URL plus the id and title of the next news item, which the
        // reader offers as its next link.
        assertEquals("http://api.sports-news.example/noticias/nw-1", news.getStringExtra("URL"));
        assertEquals("nw-2", news.getStringExtra("ID_NEXT"));
        assertEquals("Hidratação nos treinos de verão", news.getStringExtra("TITULO"));
        assertTrue(tap("Aterro do Flamengo").getStringExtra("place").contains("\"uuid\":\"pl-aterro\""));
        assertEquals("ActivityFacebook", screen(tap("Conecte-se ao Facebook")));
        assertEquals("PreferenciasActivity", screen(tap("Configure suas preferências")));
        assertEquals("ev-distante", tap("Corrida de Reis").getStringExtra("EventID"));
        Intent event = tap("Pedal Noturno");
        assertEquals("CalendarioEventos", screen(event));
        // Creating the calendar with the card's intent makes it start the event detail straight
        // away.
        CalendarioEventos calendar = Robolectric.buildActivity(CalendarioEventos.class, event).create().get();
        Intent detail = shadowOf(calendar).getNextStartedActivity();
        assertEquals("EventosInterna", screen(detail));
        assertEquals("ev-futura", detail.getStringExtra("EventID"));
    }

    /** A finger put down at the first point, moved through the others and lifted at the last, along x or y. */
    private static void drag(View v, boolean alongY, int... at) {
        // All events share one down and event time and keep the other axis at 50. For example, 10,
        // 40, 60, 900, 900 along y gives a down at 10, moves to 40, 60 and 900, and an up at 900.
        // The looper then runs for 500 ms so animations settle.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < at.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == at.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, alongY ? 50 : at[i], alongY ? at[i] : 50, 0));
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Scrolls the feed to its top, pulls it down and waits for the reload to end. */
    private void pull() throws Exception {
        PullToRefreshScrollView pull = (PullToRefreshScrollView) c.get().findViewById(R.id.pull_refresh_scrollview);
        // The view is scrolled to its top first, because a pull starts only from the top.
        pull.getRefreshableView().scrollTo(0, 0);
        drag(pull, true, 10, 40, 60, 900, 900);
        idleUntil(() -> !pull.isRefreshing());
    }

    private static void swipe(View card) {
        // A left-to-right drag on the front view dismisses the card.
        drag(card.findViewById(R.id.frontClicable), false, 10, 300, 600);
    }

    @Test
    public void aSwipedCardCanBeUndoneOrGoesAfterFiveSeconds() throws Exception {
        open("running");
        View news = card("Como escolher o tênis de corrida");
        swipe(news);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("3", text(news, R.id.tvCountDown));
        // Undo sets the countdown back to 5 and keeps the card even 7 seconds later, well past the
        // five-second dismissal.
        news.findViewById(R.id.lnUndo).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("5", text(news, R.id.tvCountDown));
        assertTrue(titles().contains("Como escolher o tênis de corrida"));

        swipe(news);
        // The swipe hint card is dismissed too; that clears its flag without a blacklist request,
        // so exactly one POST is expected.
        swipe(card("Deslize para descartar"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(titles().contains("Como escolher o tênis de corrida"));
        assertFalse(titles().contains("Deslize para descartar"));
        assertFalse(prefs().getBoolean("show_swipe_card", true));
        // The blacklist POST is sent asynchronously, so the test polls the log for it.
        idleUntil(() -> server.log.contains("POST /me/blacklist/nw-1?modality=running"));
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("POST /me/blacklist/")).count());
        pull();
        // Two page-1 requests: the one from open and the one from the pull.
        assertEquals(2, asked("GET /me/suggestions/?latlng=-22.912480,-43.179927&page=1"));
        List<String> after = titles();
        assertEquals("[Hidratação nos treinos de verão, Alongamento depois da corrida]",
                after.subList(after.size() - 2, after.size()).toString());
        assertFalse(after.contains("Deslize para descartar"));
    }

    private long asked(String request) {
        return server.log.stream().filter(request::equals).count();
    }

    @Test
    public void pullToRefreshReloadsAndLoadMoreAppendsTheNextPageOfNews() throws Exception {
        open("running");
        // A preference added after opening shows only once the pull reloads the feed.
        prefer("sports", "biking");
        pull();
        assertEquals(RUNNING_AND_BIKING, titles().toString());

        View more = c.get().findViewById(R.id.btCarregarMais);
        more.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AssistenteFragment.pd.isShowing());
        more.performClick();
        idleUntil(() -> titles().contains("Bicicleta: revisão básica"));
        assertEquals(1, asked("GET /me/suggestions/?type=news&latlng=-22.912480,-43.179927&page=2"));
        // Thirteen cards from the first load plus two page-2 news items make 15; index 13 is the
        // first appended item.
        assertEquals(15, titles().size());
        assertEquals("Alongamento depois da corrida", titles().get(13));
        more.performClick(); // past the last page: nothing more, and the dialog goes
        idleUntil(() -> !AssistenteFragment.pd.isShowing());
        assertEquals(1, asked("GET /me/suggestions/?type=news&latlng=-22.912480,-43.179927&page=3"));
        assertEquals(15, titles().size());
    }

    @Test
    public void comingBackAfterAPreferenceChangeReloadsFromPageOne() throws Exception {
        open("running");
        // A stale page number is planted to prove that the reload asks for page 1.
        AssistenteFragment.pagina = 3;
        prefer("sports", "biking");
        // The static flag makes the resume reload the feed, and the reload must clear it again.
        AssistenteFragment.updadeAssist = true;
        c.pause().resume();
        idleUntil(() -> titles().contains("Pedal Noturno"));
        assertEquals(RUNNING_AND_BIKING, titles().toString());
        assertEquals(2, asked("GET /me/suggestions/?latlng=-22.912480,-43.179927&page=1"));
        assertFalse(AssistenteFragment.updadeAssist);
    }

    @Test
    public void theNewsReaderLoadsTheArticleAndGoesOnToTheNextOne() throws Exception {
        open("running");
        NoticiaInternaActivity reader = Robolectric.buildActivity(NoticiaInternaActivity.class,
                tap("Como escolher o tênis de corrida")).setup().get();
        assertEquals("http://api.sports-news.example/noticias/nw-1",
                shadowOf((WebView) reader.findViewById(R.id.noticiaWebView)).getLastLoadedUrl());
        // The share icon sits in the action bar's custom view and opens a list dialog of targets.
        reader.getActionBar().getCustomView().findViewById(R.id.ivShareIcon).performClick();
        assertArrayEquals(new String[] {"Facebook", "WhatsApp", "Twitter", "Instagram", "E-mail"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

        TextView next = (TextView) reader.findViewById(R.id.conteudoNovaNoticia);
        assertEquals("Hidratação nos treinos de verão", next.getText().toString());
        next.performClick();
        // Tapping the next link fetches that news item and then finishes the reader, so the next
        // started intent is read only after it finishes.
        idleUntil(reader::isFinishing);
        assertTrue(server.log.contains("GET /news/nw-2"));
        Intent second = shadowOf(reader).getNextStartedActivity();
        assertEquals("http://api.sports-news.example/noticias/nw-2", second.getStringExtra("URL"));
        assertEquals("http://api.sports-news.example/img/nw-2.png", second.getStringExtra("THUMB"));
        assertEquals("nw-3", second.getStringExtra("ID_NEXT"));
        reader = Robolectric.buildActivity(NoticiaInternaActivity.class, second).setup().get();
        assertEquals("Cinco exercícios para o core",
                ((TextView) reader.findViewById(R.id.conteudoNovaNoticia)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
    public void sharingAnArticleWaitsForItsPictureOffTheScreenAndGoesOnWhenItIsNoPicture() throws Exception {
        String article = "http://api.sports-news.example/noticias/nw-1";
        // THUMB points at a JSON resource, so decoding the picture fails; sharing must still go on
        // without it.
        NoticiaInternaActivity reader = Robolectric.buildActivity(NoticiaInternaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticiaInternaActivity.class).putExtra("URL", article)
                        .putExtra("THUMB", "http://api.sports-news.example/news/nw-1")).setup().get(); // JSON, not a picture
        reader.getActionBar().getCustomView().findViewById(R.id.ivShareIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Facebook
        assertNull(shadowOf(reader).getNextStartedActivity()); // the tap returned before the download ended
        Intent[] fb = new Intent[1];
        // A one-element array lets the polling lambda store the intent it finally gets.
        idleUntil(() -> (fb[0] = shadowOf(reader).getNextStartedActivity()) != null);
        assertEquals(ActivityFacebook.class.getName(), fb[0].getComponent().getClassName());
        assertEquals(article, fb[0].getStringExtra("url_to_share"));
    }
}
