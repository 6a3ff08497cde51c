/*
 * Starts the app as a user would: the splash screen, the main pager with its title and page
 * indicators, and the gestures on the working page. The pager's pages are reached as their
 * fragments' views through page(), which ScanTest also uses.
 */
package com.veldebex.glass;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldebex.glass.biz.MainActivity;
import com.veldebex.glass.biz.ScanActivity;
import com.veldebex.glass.biz.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.veldebex.glass.GlassTests.screen;
import static com.veldebex.glass.GlassTests.swipeDown;
import static com.veldebex.glass.GlassTests.tap;
import static com.veldebex.glass.GlassTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainOnTheWorkingPage() throws Exception {
        // The image loader must be set up by the application before any activity starts.
        assertTrue(ImageLoader.getInstance().isInited());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The splash finishes on its own; waiting drives its posted work until then, and the
        // intent it started then opens MainActivity.
        waitUntil(splash::isFinishing);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Prints the visible texts to the test output, showing what the main screen holds.
        System.out.println("MainActivity shows:\n" + screen(main));
        assertEquals(0, main.getMIndex());
        assertEquals("工作", ((TextView) main.findViewById(R.id.bottom_title)).getText().toString());
        assertTrue(main.findViewById(R.id.indicator1).isSelected());
    }

    @Test
    public void pagerTitleAndIndicatorFollowTheirPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.bottom_title);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Changing the page directly must update both the bottom title and the selected indicator,
        // indicator2 for page 1.
        pager.setCurrentItem(1);
        assertEquals("网络", title.getText().toString());
        assertTrue(main.findViewById(R.id.indicator2).isSelected());
        assertFalse(main.findViewById(R.id.indicator1).isSelected());

        // Clicking an indicator moves the pager: the third one goes to page 2, the about page,
        // whose title shows device id 1.
        main.findViewById(R.id.indicator3).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("关于", title.getText().toString());
        TextView about = page(main, 2).findViewById(R.id.fragment_title);
        assertEquals("设备号：1", about.getText().toString());
    }

    @Test
    public void tapOnWorkingOpensScannerAndSwipeDownFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(page(main, 0));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);
        assertFalse(main.isFinishing());

        // A downward swipe on the same page finishes the whole main activity.
        swipeDown(page(main, 0));
        assertTrue(main.isFinishing());
    }

    static View page(MainActivity main, int index) {
        // A fragment has no view until setup has created it, so this returns null before then.
        return ((Fragment) main.getMFragmentList().get(index)).getView();
    }
}
