/*
 * Drives calStep1Activity through its state's onReading callback, clicks and lifecycle. It checks
 * the Next button, the hint text, the connection cover, the plugin picture animation and the
 * microphone request. CalibrationState holds static fields (connection listener, USB mode, volume
 * flag) that both the activity and the tests touch, so they are reset after every test. Helpers
 * poll with until, find animator threads by their stack frames, and read which drawable resource
 * an ImageView shows.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.assertClickMovesOn;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import engine.CalibrationHost.CalibrationState;

@RunWith(RobolectricTestRunner.class)
public class CalStep1ActivityTest {

    /**
     * Static fields outlive the activity; left set, they would carry one test's listener and USB
     * mode into the next.
     */
    @After
    public void forgetThePen() {
        CalibrationState.connectionListener = null;
        CalibrationState.usbMode = false;
    }

    private static calStep1Activity start() {
        return Robolectric.buildActivity(calStep1Activity.class).setup().get();
    }

    private static TextView coverText(calStep1Activity activity) {
        return activity.coverView.findViewById(R.id.message_text);
    }

    @Test
    public void connectionCodesShowNextAndTheCoverThatGoesAway() {
        calStep1Activity activity = start();
        View content = activity.findViewById(android.R.id.content);
        // Code 8 with amplitude 100 counts as connected: Next shows, the hint hides, and the cover
        // is added to the content view. The cover is removed later, hence the poll.
        activity.state.onReading(100f, 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hints_message).getVisibility());
        assertSame(content, activity.coverView.getParent());
        assertEquals(activity.getString(R.string.sonarpen_connect), coverText(activity).getText().toString());
        until(() -> activity.coverView.getParent() == null);

        // Code 5 reverses this: Next hides and the hint shows.
        activity.state.onReading(0f, 5);
        assertEquals(View.GONE, activity.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hints_message).getVisibility());

        // In USB mode, code 6 puts the USB connect text on the cover instead, and code 7 leaves
        // the activity not connected.
        CalibrationState.usbMode = true;
        activity.state.onReading(100f, 6);
        assertEquals(activity.getString(R.string.sonarpen_usb_connect), coverText(activity).getText().toString());
        activity.state.onReading(0f, 7);
        assertFalse(activity.connected);
    }

    @Test
    public void nextWhileConnectedOpensStep2() {
        calStep1Activity activity = start();
        activity.state.onReading(100f, 8);
        assertClickMovesOn(activity, R.id.next_button, calStep2Activity.class);
    }

    @Test
    public void nextWhileNotConnectedBlinksTheHintAndEndsBlack() {
        calStep1Activity activity = start();
        TextView hints = activity.findViewById(R.id.hints_message);
        // The list starts with the current colour and adds each change seen while polling, so it
        // holds the sequence of distinct colours.
        List<Integer> colours = new ArrayList<>(Arrays.asList(hints.getCurrentTextColor()));
        activity.findViewById(R.id.next_button).performClick();
        until(() -> {
            if (hints.getCurrentTextColor() != colours.get(colours.size() - 1)) {
                colours.add(hints.getCurrentTextColor());
            }
            // Seven colours are the starting black followed by three red-then-black blinks.
            return colours.size() == 7;
        });
        assertEquals(Arrays.asList(Color.BLACK, Color.RED, Color.BLACK, Color.RED, Color.BLACK, Color.RED, Color.BLACK), colours);
        // A click while not connected must not leave the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pluginPictureCyclesWhileResumedAndStopsOnPause() throws Exception {
        // Threads already running an animator, from earlier activities, are removed so that only
        // the new one is counted.
        Set<Thread> earlier = animators();
        ActivityController<calStep1Activity> controller = Robolectric.buildActivity(calStep1Activity.class).setup();
        ImageView picture = controller.get().findViewById(R.id.plugin_image);
        // Two successive frames show that the picture changes over time.
        until(() -> frame(picture) == R.drawable.frame_1);
        until(() -> frame(picture) == R.drawable.frame_2);
        Set<Thread> animator = animators();
        animator.removeAll(earlier);
        assertEquals(1, animator.size());
        controller.pause();
        Thread thread = animator.iterator().next();
        // Waits up to 15 seconds for the thread to notice the pause and end.
        thread.join(15000);
        assertFalse("the animation ends on pause", thread.isAlive());
    }

    /** The threads running a FrameAnimator now. */
    private static Set<Thread> animators() {
        Set<Thread> threads = new HashSet<>();
        // A thread counts when any frame of its stack belongs to FrameAnimator; snapshotting every
        // thread also finds ones the test did not start.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(calStep1Activity.FrameAnimator.class.getName())) {
                    threads.add(thread);
                }
            }
        });
        return threads;
    }

    private static int frame(ImageView picture) {
        // Robolectric records the resource ID each drawable was created from, which is compared
        // here with the frame resources.
        return shadowOf(picture.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void createRemovesTheVolumeKeysAndResumeAsksForTheMicrophone() {
        // Every key written here must be gone once the activity is created, and the static volume
        // flag cleared.
        prefs().edit().putBoolean("user_change_volume", true).putInt("user_volumne", 40)
                .putBoolean("tempLowFeq", true).commit();
        CalibrationState.volumeChanged = true;
        calStep1Activity activity = start();
        assertFalse(prefs().contains("user_change_volume"));
        assertFalse(prefs().contains("user_volumne"));
        assertFalse(prefs().contains("tempLowFeq"));
        assertFalse(CalibrationState.volumeChanged);
        // Without the permission, resume asks for RECORD_AUDIO with request code 12345; once it is
        // granted, a new activity asks for nothing.
        assertEquals(12345, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
