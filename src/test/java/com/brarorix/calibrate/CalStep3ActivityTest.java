/*
 * Walks calStep3Activity through a full calibration and its side paths: the warm-up cover, step 0
 * strokes, step 1 bound calculation, step 2 drawing, and the done sequence. That sequence writes a
 * settings file, saves a profile through a content provider, and uploads to the calibration
 * server. Readings are fed in two ways: through onReading(amplitude, code) on the activity's
 * state, and through synthetic single-pointer touch events whose size field carries the amplitude.
 * Each test starts the server and a fresh activity. The click helper idles the main looper so
 * posted work runs, and until polls for work done off the main thread.
 */
package com.brarorix.calibrate;

import static com.brarorix.calibrate.TestSupport.PROFILE;
import static com.brarorix.calibrate.TestSupport.prefs;
import static com.brarorix.calibrate.TestSupport.query;
import static com.brarorix.calibrate.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import server.CalibrationServer;

@RunWith(RobolectricTestRunner.class)
public class CalStep3ActivityTest {
    private calStep3Activity activity;

    @Before
    public void start() throws Exception {
        // Started before the activity, so that whatever the activity sends to the server during a
        // test finds it running.
        CalibrationServer.start("1.0");
        activity = Robolectric.buildActivity(calStep3Activity.class).setup().get();
    }

    @Test
    public void calibrationRunFromWarmUpToUploadAndSavedProfile() throws Exception {
        // The model is the key under which the server keeps the upload checked at the end.
        ShadowBuild.setModel("Flow One");
        View content = activity.findViewById(android.R.id.content);
        // Until a reading arrives, the cover shows the warm-up message with its Close button
        // hidden.
        assertSame("warming up", content, activity.messageCover.getParent());
        assertEquals("no Close that does nothing", View.GONE, activity.messageCover.findViewById(R.id.close_message_dialog).getVisibility());
        // Code 8 with amplitude 7000 removes the cover and records 7000 as the default maximum.
        activity.state.onReading(7000f, 8);
        assertFalse(content == activity.messageCover.getParent());
        assertEquals(7000f, activity.defaultMaxAmp, 0f);

        // step 0: six strokes of ten readings; the bar comes once warmed up past 50 readings
        drawStrokes(1);
        // Amplitudes 1 to 60, six strokes of ten readings each, are all kept.
        assertEquals(60, activity.calibrateView.readings.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());
        click(R.id.next_button);
        // Next moves to step 1, with the second tab selected and its hint text shown.
        assertEquals(1, activity.step);
        assertTab(R.id.tab_step3, R.id.tab_step2);
        assertEquals(Html.fromHtml(activity.getString(R.string.step2_hints), 0).toString(), text(R.id.step3_hints));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.step3_hints1).getVisibility());

        // step 1: the trimmed means over all 120 sorted readings, indices 12..23 and 96..107
        drawStrokes(61);
        click(R.id.next_button);
        // Step 1 adds amplitudes 61 to 120, so the sorted readings are 1 to 120. Indices 12 to 23
        // hold 13 to 24, mean 18.5, and indices 96 to 107 hold 97 to 108, mean 102.5. The state
        // receives the same bounds.
        assertEquals(18.5f, activity.minAmp, 1e-4f);
        assertEquals(102.5f, activity.maxAmp, 1e-4f);
        assertEquals(2, activity.step);
        assertEquals(18.5f, activity.state.minAmp, 1e-4f);
        assertEquals(102.5f, activity.state.maxAmp, 1e-4f);
        // Step 2 hides the tabs and the second bar, and shows the third bar.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_3).getVisibility());

        // step 2 draws into the stroke cache
        stroke(MotionEvent.TOOL_TYPE_STYLUS, 100, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3);
        // The stroke starts at (100, 100) and steps 5 px right, so (105, 100) lies on its first
        // segment, drawn in the primary colour.
        assertEquals(activity.getColor(R.color.colorPrimary), activity.calibrateView.strokeCache.getPixel(105, 100));

        // no store installed: the review fails and calibration completes without it
        click(R.id.done_button);
        // The result cover appears after the review attempt, which completes asynchronously.
        until(() -> activity.messageCover.getParent() == content);
        assertFalse(prefs().contains("reviewed"));
        assertEquals("Congratulations!\nYour SonarPen is calibrated", ((TextView) activity.messageCover.findViewById(R.id.message_text)).getText().toString());
        // The settings file manual.setting under external storage holds both bounds and a volume.
        JSONObject file = new JSONObject(new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "SonarPen/manual.setting").toPath()), StandardCharsets.UTF_8));
        assertEquals(18.5, file.getDouble("minAmp"), 1e-4);
        assertEquals(102.5, file.getDouble("maxAmp"), 1e-4);
        assertTrue(file.has("volume"));

        // The profile provider returns the saved JSON in its Profile column.
        JSONObject saved = new JSONObject(query(PROFILE, "Profile"));
        assertEquals(102.5, saved.getDouble("maxAmp"), 1e-4);

        // The upload is checked only once the activity is finishing; by then the stored stage has
        // been reset to 0.
        until(() -> activity.isFinishing());
        assertEquals(102.5, CalibrationServer.kept("Flow One").getDouble("max_value"), 1e-4);
        assertEquals(0, prefs().getInt("Calibrate_Stage", -1));
    }

    @Test
    public void backAndDoneWithoutABoundReturnToStep0() {
        activity.state.onReading(7000f, 6);
        click(R.id.next_button);
        assertTab(R.id.tab_step3, R.id.tab_step2);
        // Back from step 1 returns to step 0, reselecting the first tab and hiding the extra hint.
        click(R.id.back_button);
        assertEquals(0, activity.step);
        assertTab(R.id.tab_step2, R.id.tab_step3);
        assertEquals(View.GONE, activity.findViewById(R.id.step3_hints1).getVisibility());

        click(R.id.next_button);
        click(R.id.next_button);
        assertEquals("fewer than ten readings derive no bound", 0f, activity.minAmp, 0f);
        // Done with no bound goes back to step 0 instead of completing, and Back from there
        // finishes the activity.
        click(R.id.done_button);
        assertEquals(0, activity.step);
        click(R.id.back_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowFrequencySwitchThenReadyToTryThenNotAPen() {
        // Code 8 at 5000 and then code 7 switches low frequency on: the flag is stored and the
        // state's maximum drops to 0. Code 4 then restores 5000 and sets the gain to its target.
        activity.state.onReading(5000f, 8);
        activity.state.onReading(0f, 7);
        assertTrue(prefs().getBoolean("tempLowFeq", false));
        assertEquals(0f, activity.state.maxAmp, 0f);
        activity.state.onReading(0f, 4);
        assertEquals(5000f, activity.state.maxAmp, 0f);
        assertEquals(activity.state.targetGain, activity.state.gain, 0f);
        // Code 6 now announces ready to try with a toast and clears readyToTry; a further 4 does
        // not set it again.
        activity.state.onReading(6000f, 6);
        assertEquals(activity.getString(R.string.ready_to_try), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.readyToTry);
        activity.state.onReading(0f, 4);
        assertFalse("4 acts once per switch", activity.readyToTry);

        // Another 7 after the switch shows the not-a-pen cover.
        activity.state.onReading(0f, 7);
        assertSame(activity.findViewById(android.R.id.content), activity.messageCover.getParent());
        assertEquals("Detected not SonarPen Device", ((TextView) activity.messageCover.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void threeLiftsWithoutThePenAskAboutNoDrawing() {
        activity.state.onReading(5000f, 8);
        View popup = activity.findViewById(R.id.popup_ask_no_drawing);
        stroke(MotionEvent.TOOL_TYPE_FINGER, 0, 1, 1);
        stroke(MotionEvent.TOOL_TYPE_FINGER, 0, 1, 1);
        assertEquals(View.GONE, popup.getVisibility());
        // Each finger stroke is a lift without the pen; the third one shows the popup.
        stroke(MotionEvent.TOOL_TYPE_FINGER, 0, 1, 1);
        assertEquals(View.VISIBLE, popup.getVisibility());
        // No hides the popup and leaves the low-frequency flag unset. Yes, after the popup is
        // forced visible again, stores the flag, sets lowFeq and toasts the reset message.
        click(R.id.no_draw_no_btn);
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(prefs().contains("tempLowFeq"));

        popup.setVisibility(View.VISIBLE);
        click(R.id.no_draw_yes_btn);
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(prefs().getBoolean("tempLowFeq", false));
        assertTrue(activity.lowFeq);
        assertEquals(activity.getString(R.string.reset_low_feq_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStepShowsItsImageThenFadesItOut() {
        activity.state.onReading(5000f, 8);
        activity.findViewById(R.id.next_button).performClick();
        // The centre pixel is non-zero while the step image shows and 0 once its alpha has faded
        // to 0.
        assertNotEquals("your_turn drawn as step 1 starts", 0, centre());
        until(() -> activity.calibrateView.alpha == 0);
        assertEquals(0, centre());
    }

    @Test
    public void aFingerBesideThePenLeavesItsStrokeAlone() {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerProperties pen = new MotionEvent.PointerProperties();
        pen.id = 1;
        pen.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        // Pointer 0 is a finger and pointer 1, with id 1, is the stylus; only the stylus
        // coordinates should become stroke points.
        MotionEvent.PointerProperties[] both = {finger, pen};
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, both, at(400, 100), 0, 0, 1, 1, 0, 0, 0, 0);
        activity.calibrateView.dispatchTouchEvent(down);
        MotionEvent move = MotionEvent.obtain(time, time + 1, MotionEvent.ACTION_MOVE, 2, both, at(400, 110), 0, 0, 1, 1, 0, 0, 0, 0);
        // A batched sample adds a historical point, so the down and two move samples give three
        // points at x 100, 110 and 120, the pen's positions, while the finger stays at 400.
        move.addBatch(time + 2, at(400, 120), 0);
        activity.calibrateView.dispatchTouchEvent(move);
        assertEquals(3, activity.calibrateView.points.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(100 + i * 10, activity.calibrateView.points.get(i).x, 0f);
        }
    }

    /** The finger at (fingerX, 50) and the pen at (penX, 50). */
    private static MotionEvent.PointerCoords[] at(float fingerX, float penX) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = fingerX;
        coords[1].x = penX;
        for (MotionEvent.PointerCoords c : coords) {
            c.y = 50;
            c.pressure = 0.5f;
        }
        return coords;
    }

    private int centre() {
        View view = activity.calibrateView;
        // A fresh ARGB_8888 bitmap is transparent, so a centre pixel of 0 means nothing opaque was
        // drawn there.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertTab(int selected, int other) {
        // The selected tab has the black background and white text; the other has the grey
        // outline.
        assertEquals(R.drawable.black_button, shadowOf(activity.findViewById(selected).getBackground()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.white), ((TextView) activity.findViewById(selected)).getCurrentTextColor());
        assertEquals(R.drawable.grey_outline_button, shadowOf(activity.findViewById(other).getBackground()).getCreatedFromResId());
    }

    /** Six stylus strokes of ten readings each, the amplitudes counting up from the first. */
    private void drawStrokes(int first) {
        for (int s = 0; s < 6; s++) {
            float[] sizes = new float[10];
            for (int i = 0; i < 10; i++) {
                // With first set to 1, stroke s holds 1+10s through 10+10s, so six strokes give 1
                // to 60 in order.
                sizes[i] = first + s * 10 + i;
            }
            stroke(MotionEvent.TOOL_TYPE_STYLUS, 100, sizes);
        }
    }

    /** A stroke to the right from (100, y): a down, a move per further reading, then the lift. */
    private void stroke(int toolType, float y, float... sizes) {
        View view = activity.calibrateView;
        long time = SystemClock.uptimeMillis();
        // Sends sizes.length + 1 events: the down and each move carry one size, and the up repeats
        // the last size.
        for (int i = 0; i <= sizes.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < sizes.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            properties.toolType = toolType;
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            // x steps 5 px per event from 100 at a fixed y, a rightward stroke.
            coords.x = 100 + i * 5;
            coords.y = y;
            coords.pressure = 0.5f;
            coords.size = sizes[Math.min(i, sizes.length - 1)];
            MotionEvent event = MotionEvent.obtain(time, time + i, action, 1, new MotionEvent.PointerProperties[] {properties},
                    new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            // Recycled after dispatch, returning the event to MotionEvent's pool.
            event.recycle();
        }
    }
}
