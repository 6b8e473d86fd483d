/*
 * Tests the store review asked for on Done in calibration step 3. With the store package
 * installed, the completion cover waits until reviewed is stored, and a later Done completes at
 * once. The second test hands ReviewFlowListener an already finished request. It checks that the
 * flow completes and that the review dialog is started with the confirmation intent and the window
 * flags. It also checks that reviewed is stored only after the dialog's result receiver gets
 * RESULT_OK.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.ResultReceiver;
import android.view.View;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calibrate.ReviewFlowListener;
import review.ReviewInfo;
import review.ReviewManager;
import review.ReviewService;
import server.CalibrationServer;
import tasks.TaskCompletionSource;

/** Done on step 3 asks the store for a review before completing, once. */
@RunWith(RobolectricTestRunner.class)
public class ReviewFlowTest {

    @Before
    public void startServer() throws Exception {
        CalibrationServer.start("1.0");
        // Granted before step 3 is set up, since every test here builds that screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Step 3 with both bounds measured. */
    private static calStep3Activity measured() {
        calStep3Activity activity = Robolectric.buildActivity(calStep3Activity.class).setup().get();
        // Feeds one reading to the screen's state and sets both bounds, so Done has a measured
        // range to finish with.
        activity.state.onReading(5000f, 8);
        activity.minAmp = 10f;
        activity.maxAmp = 90f;
        return activity;
    }

    private static boolean completed(calStep3Activity activity) {
        // Completion is detected by the message cover being attached directly to the content
        // frame.
        return activity.messageCover.getParent() == activity.findViewById(android.R.id.content);
    }

    @Test
    public void installedStoreReviewsOnceAndCalibrationCompletes() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // A package installed under the store's name is what makes Done take the review path here.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        calStep3Activity activity = measured();
        activity.findViewById(R.id.done_button).performClick();
        assertFalse("the review is asked first", completed(activity));
        until(() -> prefs().getBoolean("reviewed", false));
        assertTrue(completed(activity));

        calStep3Activity again = measured();
        again.findViewById(R.id.done_button).performClick();
        assertTrue("completes at once, without asking again", completed(again));
    }

    @Test
    public void reviewDialogResultCompletesTheFlowAndStoresReviewed() {
        calStep3Activity activity = measured();
        PendingIntent confirmation = PendingIntent.getActivity(activity, 0, new Intent("confirm"), PendingIntent.FLAG_IMMUTABLE);
        TaskCompletionSource<ReviewInfo> request = new TaskCompletionSource<>();
        request.setResult(new ReviewInfo(confirmation, false));
        // The click body is left empty; completion is expected from ReviewFlowListener calling
        // into this listener, not from a click.
        calStep3Activity.ReviewClickListener done = activity.new ReviewClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        new ReviewFlowListener(done, new ReviewManager(new ReviewService(activity))).onComplete(request.task);
        assertTrue(completed(activity));

        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), dialog.getComponent().getClassName());
        assertSame(confirmation, dialog.getParcelableExtra("confirmation_intent"));
        assertEquals(activity.getWindow().getDecorView().getWindowSystemUiVisibility(), dialog.getIntExtra("window_flags", -1));
        // Nothing is stored before the dialog answers, so reviewed depends on the receiver being
        // sent OK.
        assertFalse(prefs().contains("reviewed"));
        ((ResultReceiver) dialog.getParcelableExtra("result_receiver")).send(Activity.RESULT_OK, null);
        until(() -> prefs().getBoolean("reviewed", false));
    }
}
