/*
 * Tests for the "MEUS DADOS" tab of the preferences screen, where sex, height and birth date come
 * from the server's user and are changed through dialogs. Before signs in and builds the main
 * screen; open then builds the preferences screen, selects tab index 2 and waits for the birth
 * date text. The `user` field is the server's live object: tests edit it before open to shape the
 * answer, and poll it after each edit to see what was saved.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brametia.euatleta.activity.MainActivity;
import com.brametia.euatleta.activity.PreferenciasActivity;
import com.brametia.euatleta.helper.HeightNumberPicker;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MeusDadosFragmentTest extends ServerBase {

    private PreferenciasActivity screen;
    private JsonObject user;

    @Before
    public void signInOnTheMainScreen() throws Exception {
        // Edits made here shape the GET /me answer, and the app's saved changes show up here.
        user = server.users.get(signIn("glb-ana")).getAsJsonObject("user");
        Robolectric.buildActivity(MainActivity.class).setup(); // the screen the preferences open from
    }

    /** Opens "MEUS DADOS" (the 3rd tab) and waits for the birth date to be shown. */
    private void open(String birthday) throws Exception {
        screen = Robolectric.buildActivity(PreferenciasActivity.class).setup().get();
        ActionBar bar = screen.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        idleUntil(() -> text(R.id.tvDtNascimento).equals(birthday));
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    private String text(int id) {
        // Returns an empty string while the tab's views are not inflated yet, so idleUntil can
        // poll before the fragment exists.
        return view(id) == null ? "" : view(id).getText().toString();
    }

    private static HeightNumberPicker picker(Dialog d, int id) {
        return (HeightNumberPicker) d.findViewById(id);
    }

    @Test
    public void sexHeightAndBirthDateAreSavedAndShownBack() throws Exception {
        open("14/03/1990");
        assertEquals("1.68m", text(R.id.tvAltura));
        int orange = screen.getResources().getColor(R.color.basicOrange);
        // The stored sex is shown by colouring its label orange.
        assertEquals(orange, view(R.id.tvSexoFeminino).getCurrentTextColor());

        view(R.id.tvSexoMasculino).performClick();
        idleUntil(() -> user.get("sex").getAsString().equals("M"));

        view(R.id.tvAltura).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Height is split across hundreds, tens and units pickers, which concatenate to 1, 6, 8 →
        // "168" → shown as 1.68m.
        assertEquals("168", "" + picker(d, R.id.npC).getValue() + picker(d, R.id.npD).getValue()
                + picker(d, R.id.npU).getValue());
        // Tens 7 and units 5 give 175 cm, shown as 1.75m and sent as 175.
        picker(d, R.id.npD).setValue(7);
        picker(d, R.id.npU).setValue(5);
        d.findViewById(R.id.tvConfirm).performClick();
        assertEquals("1.75m", text(R.id.tvAltura));
        idleUntil(() -> user.get("height").getAsInt() == 175);

        view(R.id.tvDtNascimento).performClick();
        d = ShadowDialog.getLatestDialog();
        DatePicker picker = (DatePicker) d.findViewById(R.id.dtPicker);
        assertEquals(1990, picker.getYear());
        // DatePicker months are zero-based, so month 0 appears as 01 in the day/month/year text.
        picker.updateDate(1991, 0, 2);
        d.findViewById(R.id.tvConfirm).performClick();
        assertEquals("02/01/1991", text(R.id.tvDtNascimento));
        idleUntil(() -> user.get("birthday").getAsString().equals("02/01/1991"));
        // The new date is also written into the locally stored userData.
        idleUntil(() -> prefs().getString("userData", "").contains("\"02/01/1991\""));

        // shown back when the screen is made again from GET /me
        open("02/01/1991");
        assertEquals("1.75m", text(R.id.tvAltura));
        assertEquals(orange, view(R.id.tvSexoMasculino).getCurrentTextColor());
    }

    @Test
    public void aProfileWithoutSexHeightOrBirthDateShowsPlaceholdersThatCanBeReplaced() throws Exception {
        user.remove("height");
        user.remove("birthday");
        user.remove("sex");
        // With no birthday, the date view shows the placeholder text waited for here.
        open("5/2/1");
        // The height placeholder uses a comma, unlike the dot used for a stored height.
        assertEquals("0,00m", text(R.id.tvAltura));
        int gray = screen.getResources().getColor(R.color.basicGray);
        assertEquals(gray, view(R.id.tvSexoMasculino).getCurrentTextColor());
        // With no sex stored, both labels stay gray.
        assertEquals(gray, view(R.id.tvSexoFeminino).getCurrentTextColor());

        view(R.id.tvDtNascimento).performClick(); // the picker starts from the placeholder
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dtPicker)).updateDate(2000, 11, 31);
        d.findViewById(R.id.tvConfirm).performClick();
        idleUntil(() -> user.has("birthday") && user.get("birthday").getAsString().equals("31/12/2000"));
        assertEquals("31/12/2000", text(R.id.tvDtNascimento));
    }
}
