/*
 * Checks LoginActivity's walkthrough. For each of the four pager pages it waits until a child view
 * shows that page's background image, then records the child's title and description and compares
 * them in order with the w_title_N and w_desc_N strings. It then draws the circle indicator to
 * count its circles. Finally it checks that the cadastro and login buttons each start their
 * activity and finish this one.
 */
package com.brametia.euatleta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brametia.euatleta.activity.GloboCadastroActivity;
import com.brametia.euatleta.activity.GloboLoginActivity;
import com.brametia.euatleta.activity.LoginActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WalkthroughTest extends ServerBase {

    @Test
    public void fourPagesWithADotEachAndTheTwoWaysIn() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.pagerCircle);
        CirclePageIndicator dots = a.findViewById(R.id.indicatorCircle);
        String[] images = {"w_slackline", "w_altinha", "w_ciclismo", "w_corrida"};
        List<String> seen = new ArrayList<>();
        for (int p = 0; p < 4; p++) {
            // Without smooth scrolling the page changes at once. The pager also holds neighbouring
            // pages, so the wanted child is found by its image, not by its index.
            pager.setCurrentItem(p, false);
            // An effectively final copy of p, which the lambda below can capture.
            int page = p;
            // A one-element array lets the lambda hand the matching child back out.
            View[] v = new View[1];
            idleUntil(() -> {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); // Picasso's 200 ms hand-over
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View child = pager.getChildAt(c);
                    ImageView iv = child.findViewById(R.id.ivBackground);
                    // Robolectric's shadow bitmap records which resource it was loaded from; the
                    // trailing space keeps one drawable name from matching another that starts
                    // with it.
                    if (iv.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) iv.getDrawable())
                            .getBitmap()).getDescription().contains("drawable/" + images[page] + " ")) v[0] = child;
                }
                return v[0] != null;
            });
            // v[0] is the child found for this page; its texts are read only after the wait
            // succeeds.
            seen.add(((TextView) v[0].findViewById(R.id.tvTitle)).getText() + " / "
                    + ((TextView) v[0].findViewById(R.id.tvDescription)).getText());
        }
        assertEquals(List.of(a.getString(R.string.w_title_1) + " / " + a.getString(R.string.w_desc_1),
                a.getString(R.string.w_title_2) + " / " + a.getString(R.string.w_desc_2),
                a.getString(R.string.w_title_3) + " / " + a.getString(R.string.w_desc_3),
                a.getString(R.string.w_title_4) + " / " + a.getString(R.string.w_desc_4)), seen);
        // An offscreen 480x40 canvas; its shadow counts the circles drawn on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        assertEquals(4 + 1, shadowOf(canvas).getCirclePaintHistoryCount()); // a ring a page, the current one filled

        a.findViewById(R.id.cadastro).performClick();
        assertEquals(GloboCadastroActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // A fresh activity, since the first one is finishing after the cadastro click.
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login).performClick();
        assertEquals(GloboLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
