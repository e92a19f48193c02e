/*
 * Follows the splash's guide. On a first launch the pager holds three pages, three dots track the
 * current page as swipes move it, and a click on the last page opens main with the stored client
 * id and finishes the splash; once has_guide is stored, the splash skips the guide and opens main
 * at once.
 */
package com.talvinor.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.talvinor.dcloud.activity.MainActivity;
import com.talvinor.dcloud.activity.SplashActivity;
import com.talvinor.dcloud.prefs.GlobalPrefs;
import com.yangshizhijia.oneapply.R;

import org.junit.Test;

public class GuideTest extends AppTest {

    /**
     * Fakes a quick drag at height 100: down at fromX, one move halfway, and up at toX, 50 ms
     * apart; from 250 to 20 the finger moves left, which a ViewPager takes as a fling to the next
     * page.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void firstRunGuideFollowsSwipesAndLastPageOpensMain() throws Exception {
        final SplashActivity splash = launch();
        idleUntil(() -> splash.findViewById(R.id.lead_viewpager) != null);
        ViewPager pager = splash.findViewById(R.id.lead_viewpager);
        View[] dots = {splash.findViewById(R.id.splash_dot1), splash.findViewById(R.id.splash_dot2), splash.findViewById(R.id.splash_dot3)};
        assertEquals(3, pager.getChildCount());
        assertTrue(dots[0].isSelected());

        swipe(pager, 250, 20);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(dots[0].isSelected());
        assertTrue(dots[1].isSelected());
        swipe(pager, 250, 20);
        assertTrue(dots[2].isSelected());
        assertFalse(dots[1].isSelected());

        // After two swipes the last page is expected visible and the first gone; clicking the last
        // page is what leaves the guide.
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
        pager.getChildAt(2).performClick();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The extra must match the client id that the push service stored in preferences during
        // launch.
        assertEquals(GlobalPrefs.getInstance().getString("clientId", null), started.getStringExtra("clientId"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunsGoStraightToMainWithTheStoredClientId() throws Exception {
        // Storing has_guide before launch selects the later-run path, and the stored client id is
        // the one expected in the extra.
        GlobalPrefs.getInstance().putBoolean("has_guide", true);
        GlobalPrefs.getInstance().putString("clientId", "stored-id");
        final SplashActivity splash = launch();
        idleUntil(() -> splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("stored-id", started.getStringExtra("clientId"));
        assertEquals(null, splash.findViewById(R.id.lead_viewpager));
    }
}
