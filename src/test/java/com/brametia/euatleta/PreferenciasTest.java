/*
 * Exercises the preferences screen's two expandable lists, news sections and sports, against the
 * user's prefs array on the test server. Each test seeds saved preferences, opens a tab, and reads
 * rows that row() forces into existence with a fixed measure and layout. Ticking a group saves it
 * with weight 1, and the intensity row's Pouco and Muito set the weight to 0 and 2. Unticking
 * deletes the preference; every save is asynchronous, so the checks wait on the stored JSON. The
 * catalogue is loaded and the static category lists cleared before each test, because those lists
 * outlive a single activity.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.fragment.AssistenteFragment;
import com.brametia.euatleta.fragment.EsportesFragment;
import com.brametia.euatleta.fragment.MateriasFragment;
import com.brametia.euatleta.manager.CategoryLists;
import com.edmodo.rangebar.RangeBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PreferenciasTest extends ServerBase {

    /**
     * The session hash from signIn, which keys this user's record on the server.
     */
    private String hash;
    private PreferenciasActivity prefsScreen;
    private ExpandableListView list;

    @Before
    public void signInWithCatalogue() throws Exception {
        loadCatalogue(); // as the splash stores it; the screens read it back themselves
        // These static lists would otherwise carry rows over from an earlier test.
        CategoryLists.catsMaterias.clear();
        CategoryLists.catsSports.clear();
        hash = signIn("glb-ana");
    }

    /** A preference the user saved earlier. */
    private void saved(String json) {
        // Gson's parseString reads leniently, which is why the single-quoted JSON given here is
        // accepted.
        server.users.get(hash).getAsJsonArray("prefs").add(JsonParser.parseString(json));
    }

    /** The user's saved preference for a catalogue item, or null. */
    private JsonObject savedFor(String preferenceId) {
        // A linear search by preference_id; null means nothing is saved, which is how a deletion
        // is checked.
        for (JsonElement p : server.users.get(hash).getAsJsonArray("prefs")) {
            if (p.getAsJsonObject().get("preference_id").getAsString().equals(preferenceId)) return p.getAsJsonObject();
        }
        return null;
    }

    /** Opens the preferences on the given tab and waits for its list. */
    private void open(int tab, int listId) throws Exception {
        prefsScreen = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        ActionBar bar = prefsScreen.getActionBar();
        bar.selectTab(bar.getTabAt(tab));
        // The fragment builds its list after the tab switch, so the wait ends only when the list
        // has an adapter and at least one laid-out row.
        idleUntil(() -> {
            list = (ExpandableListView) prefsScreen.findViewById(listId);
            return list != null && list.getExpandableListAdapter() != null && list.getChildCount() > 0;
        });
    }

    /** The shown row of a group (child < 0) or its intensity row, after a layout pass. */
    private View row(int group, int child) {
        // Runs pending posts first, then measures and lays the list out at 480 by 4000 pixels so
        // that every group and child row exists as a child view without scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // A ListView's children are only its visible rows, so the flat position is offset by the
        // first visible one; a negative child uses the group's packed position.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private boolean orange(View row, int id) {
        // Selected intensity labels are drawn in basicOrange, so comparing with the resource
        // colour tells which one is chosen.
        return ((TextView) row.findViewById(id)).getCurrentTextColor()
                == prefsScreen.getResources().getColor(R.color.basicOrange);
    }

    @Test
    public void newsSectionsAreChosenWeightedAndDropped() throws Exception {
        // Weight 2 means Muito, as the orange tvMuito below shows.
        saved("{'_id':'p1','preference_id':'sec02','type':'section','weight':'2','name':'training'}");
        open(0, R.id.elvAssuntos);
        assertEquals("Treino", ((TextView) row(1, -1).findViewById(R.id.lblListHeader)).getText().toString());
        assertEquals(View.VISIBLE, row(1, -1).findViewById(R.id.ivCheck).getVisibility());
        assertTrue(orange(row(1, 0), R.id.tvMuito));
        assertEquals(View.VISIBLE, row(0, -1).findViewById(R.id.ivUncheck).getVisibility());

        row(0, -1).findViewById(R.id.ivUncheck).performClick(); // Nutricao
        // the answer's id reaches the listed item, which the intensity row's listener holds
        idleUntil(() -> MateriasFragment.listDataHeader.get(0).getObjId() != null);
        // A newly ticked section is saved with weight 1, and the assistant is flagged to refresh.
        assertEquals("1", savedFor("sec01").get("weight").getAsString());
        assertTrue(AssistenteFragment.updadeAssist);

        // Pouco sets the weight to 0.
        row(0, 0).findViewById(R.id.tvPouco).performClick();
        idleUntil(() -> savedFor("sec01").get("weight").getAsString().equals("0"));

        // Unticking removes the saved preference entirely rather than zeroing it.
        row(1, -1).findViewById(R.id.ivCheck).performClick();
        idleUntil(() -> savedFor("sec02") == null);
    }

    @Test
    public void sportsShowTheirIconsAndRunningSavesItsRange() throws Exception {
        // The range boundaries are 5, 10, 21 and 42 km, so 10-21 sits between thumb indices 1 and
        // 2, as asserted below.
        saved("{'_id':'p2','preference_id':'spo01','type':'sports','weight':'0','range':'10-21','name':'running'}");
        open(1, R.id.elvSports);
        ImageView icon = (ImageView) row(0, -1).findViewById(R.id.ivCat); // Corrida
        assertTrue(icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null);
        assertEquals(View.VISIBLE, row(1, -1).findViewById(R.id.ivCatDisable).getVisibility());
        View intensity = row(0, 0);
        assertTrue(orange(intensity, R.id.tvPouco));
        RangeBar bar = (RangeBar) intensity.findViewById(R.id.rangebar);
        assertEquals(View.VISIBLE, intensity.findViewById(R.id.rlRange).getVisibility());
        assertEquals("1-2", bar.getLeftIndex() + "-" + bar.getRightIndex());

        assertFalse(server.log.stream().anyMatch(l -> l.startsWith("PUT"))); // showing it saves nothing
        bar.setThumbIndices(0, 3); // what a drag of the right thumb to 42 km reports
        // Thumbs at 0 and 3 span every interval, which is saved as the comma-joined segments
        // 5-10,10-21,21-42; the weight stays at 0.
        idleUntil(() -> savedFor("spo01").get("range").getAsString().equals("5-10,10-21,21-42"));
        assertEquals("0", savedFor("spo01").get("weight").getAsString());

        row(1, -1).findViewById(R.id.ivUncheck).performClick(); // Caminhada
        // Caminhada is group 1; its intensity row can save Muito only once the item holds the id
        // from the create answer.
        idleUntil(() -> EsportesFragment.listDataHeader.get(1).getObjId() != null);
        row(1, 0).findViewById(R.id.tvMuito).performClick();
        idleUntil(() -> savedFor("spo02").get("weight").getAsString().equals("2"));
        row(1, -1).findViewById(R.id.ivCheck).performClick();
        idleUntil(() -> savedFor("spo02") == null);
    }

    @Test
    public void aRotationShowsTheFirstTabAlone() throws Exception {
        ActivityController<PreferenciasActivity> c = Robolectric.buildActivity(PreferenciasActivity.class).setup();
        c.get().getActionBar().selectTab(c.get().getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 1 is selected before the recreate; afterwards only one page may sit in the content
        // view, and the materias fragment is the visible one.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount()); // the restored sports page is not left under it
        assertTrue(c.get().getFragmentManager().findFragmentByTag("materias").isVisible());
    }
}
