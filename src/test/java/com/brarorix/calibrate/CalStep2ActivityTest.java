/*
 * Checks calStep2Activity's three-page horizontal pager. Swipes move one page at a time, the
 * indicator dots follow the page, Next shows only on the last page and opens step 3, and the
 * banner depends on the stored calibration stage. Swipes are synthesized as touch events on the
 * scroll view. The main looper is advanced in 20 ms frames so the scroll animation settles before
 * each check.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.assertClickMovesOn;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalStep2ActivityTest {

    @Test
    public void flingsMoveThroughThreePagesToNextAndStep3() {
        calStep2Activity activity = Robolectric.buildActivity(calStep2Activity.class, new Intent()).setup().get();
        // Pages are added and laid out after setup, so the test polls until three children span
        // three widths of the scroll view.
        until(() -> activity.drawingContent.getChildCount() == 3 && activity.drawingContent.getWidth() == 3 * activity.scrollView.getWidth());
        assertTrue(((DemoDrawView) activity.drawingContent.getChildAt(0)).animating);
        // With no stage stored, the banner has no drawable.
        assertNull(((ImageView) activity.findViewById(R.id.banner)).getDrawable());

        // A swipe from x 300 to 50 moves forward one page; from 50 to 300 it moves back.
        fling(activity, 300, 50);
        assertIndicator(activity, 1);
        assertEquals(View.GONE, activity.findViewById(R.id.next_button).getVisibility());
        fling(activity, 300, 50);
        assertIndicator(activity, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        fling(activity, 50, 300);
        assertIndicator(activity, 1);
        // Back on the last page, so that Next is visible for the click.
        fling(activity, 300, 50);

        assertClickMovesOn(activity, R.id.next_button, calStep3Activity.class);
    }

    @Test
    public void bannerShowsTheTestPictureAfterAStage() {
        // Stage 1, stored before the activity starts, switches the banner to the test picture.
        prefs().edit().putInt("Calibrate_Stage", 1).commit();
        calStep2Activity activity = Robolectric.buildActivity(calStep2Activity.class).setup().get();
        ImageView banner = activity.findViewById(R.id.banner);
        assertEquals(R.drawable.test_sonarpen, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    /** A quick swipe on the pages from one x to another, then time for the scroll to settle. */
    private static void fling(calStep2Activity activity, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        View pages = activity.scrollView;
        // Down, move and up arrive 10 ms apart, a fast swipe across the pages.
        pages.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        // the frames that would draw the scroll animation
        for (int i = 0; i < 50; i++) {
            // computeScroll is called by hand because no real frame draws the view; 50 frames of
            // 20 ms give the scroll a second to settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pages.computeScroll();
        }
    }

    private static void assertIndicator(calStep2Activity activity, int page) {
        // Settled means the scroll offset is exactly the page index times the view width; for
        // example, page 2 on a 1080-wide view sits at 2160.
        assertEquals(page * activity.scrollView.getWidth(), activity.scrollView.getScrollX());
        for (int i = 0; i < 3; i++) {
            // Indicator IDs are looked up by name, page_1_ind to page_3_ind; only the current
            // page's dot is solid.
            int id = activity.getResources().getIdentifier("page_" + (i + 1) + "_ind", "id", activity.getPackageName());
            ImageView indicator = activity.findViewById(id);
            assertEquals(i == page ? R.drawable.solid_circle : R.drawable.outline_black_circle,
                    shadowOf(indicator.getDrawable()).getCreatedFromResId());
        }
    }
}
