/*
 * Second calibration step: shows three demo drawings side by side in a horizontal scroll view that
 * the user pages through by flinging. The drawings can be sized only after the scroll view is
 * measured, so onCreate starts a LayoutRetryTask. That task waits 500 ms and hands
 * DrawingLayoutTask to the UI thread, which retries the same way until width and height are
 * nonzero. PageFlingListener snaps to a page, updates the three indicators and shows the next
 * button only on the last page, which leads to step 3.
 */
package com.brarorix.calibrate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import base.AppActivity;

public class calStep2Activity extends AppActivity {
    // activity
    public calStep2Activity activity;
    public SharedPreferences prefs;

    // views
    public LinearLayout drawingContent;
    /**
     * Guards against adding the drawings twice; it stays true only once a layout pass has
     * succeeded.
     */
    public boolean layoutDone = false;
    /**
     * Stamp of the latest layout request; only the LayoutRetryTask holding the same stamp posts a
     * layout pass.
     */
    public long layoutRequestTime = 0;
    public HorizontalScrollView scrollView = null;
    public GestureDetector gestureDetector = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // call super
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.activity_cal_step2);
        activity = this;

        // get preference
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        // get views
        drawingContent = findViewById(R.id.drawingContent);
        gestureDetector = new GestureDetector(activity, new PageFlingListener());
        scrollView = findViewById(R.id.drawingScrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports a fling, the event is consumed and the scroll view
                // does not handle it; other touches scroll as usual.
                if (gestureDetector.onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        });

        // check stage
        if (prefs.getInt("Calibrate_Stage", 0) != 0) {
            // A saved nonzero calibration stage swaps in a different banner image.
            ImageView banner = findViewById(R.id.banner);
            banner.setImageResource(R.drawable.test_sonarpen);
        }

        // back button click
        findViewById(R.id.back_button).setOnClickListener((View v) -> finish());

        // next button click
        findViewById(R.id.next_button).setOnClickListener((View v) -> {
            Intent intent = new Intent(activity, calStep3Activity.class);
            getWindow().setWindowAnimations(0);
            new Handler().post(() -> {
                startActivity(intent);
                System.gc();
                activity.finish();
            });
        });

        // show drawings
        layoutRequestTime = System.currentTimeMillis();
        Thread thread = new Thread(new LayoutRetryTask(layoutRequestTime));
        thread.start();
    }

    public final class LayoutRetryTask implements Runnable {
        public long requestTime;

        public LayoutRetryTask(long requestTime) {
            this.requestTime = requestTime;
        }

        @Override
        public void run() {
            try { Thread.sleep(500); } catch (Exception ignored) { }
            // A newer request changes layoutRequestTime, so this older task then posts nothing.
            if (layoutRequestTime == requestTime)
                runOnUiThread(new DrawingLayoutTask());
        }
    }

    public final class DrawingLayoutTask implements Runnable {

        @Override
        public void run() {
            if (!layoutDone) {
                layoutDone = true;

                // get touch view
                ViewGroup touchView = findViewById(R.id.drawingScrollView);
                // Zero size means the view is not measured yet, so layoutDone is reset and a new
                // stamped retry starts.
                if (touchView.getWidth() == 0 || touchView.getHeight() == 0) {
                    // not measured yet, try again later
                    layoutDone = false;
                    layoutRequestTime = System.currentTimeMillis();
                    Thread thread = new Thread(new LayoutRetryTask(layoutRequestTime));
                    thread.start();
                }else {
                    // set scroll width
                    FrameLayout.LayoutParams scrollViewParams
                            = (FrameLayout.LayoutParams) drawingContent.getLayoutParams();
                    // The content is three pages wide; a 1080-pixel view gives 3240 pixels.
                    scrollViewParams.width = touchView.getWidth() * 3;
                    drawingContent.setLayoutParams(scrollViewParams);

                    // add drawing
                    for (int i = 0; i < 3; i++) {
                        DemoDrawView demoView = new DemoDrawView(activity);
                        // The three views get (2, 0), (1, 0) and (0, 1) as their last two
                        // arguments, so only the last page gets 1.
                        demoView.attach(activity, 2 - i, i == 2 ? 1 : 0);
                        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(touchView.getWidth(), touchView.getHeight());
                        drawingContent.addView(demoView, viewParams);
                    }

                    // start animation
                    for (int i = 0; i < drawingContent.getChildCount(); i++)
                        ((DemoDrawView) drawingContent.getChildAt(i)).startAnimation();
                }
            }
        }
    }

    public final class PageFlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // get page index
            int index = Math.round((float)scrollView.getScrollX() / (float) scrollView.getWidth());
            if (index > 2) index = 2;

            // scroll to the next page
            if (e1.getX() < e2.getX()) index--; else index++;
            if (index < 0) index = 0;
            if (index > 2) index = 2;
            scrollView.smoothScrollTo(scrollView.getWidth() * index, 0);

            // indicator
            for (int i = 0; i < 3; i++) {
                // Indicator ids page_1_ind to page_3_ind are looked up by name, and the current
                // page gets the solid circle.
                int id = getResources().getIdentifier("page_" + (i + 1) + "_ind", "id", getPackageName());
                ((ImageView)findViewById(id)).setImageResource(i == index
                        ? R.drawable.solid_circle
                        : R.drawable.outline_black_circle
                );
            } // end for loop

            // buttons
            if (index == 2) findViewById(R.id.next_button).setVisibility(View.VISIBLE);
            else findViewById(R.id.next_button).setVisibility(View.GONE);
            // Returning true marks the fling as handled, which makes onTouch consume it.
            return true;
        } // end onFling function
    } // end GestureListener
}
