/*
 * Polls the activity's calibrated flag every half second on the calling thread, then finishes the
 * activity on the UI thread.
 */
package app.calibrate;

import com.brarorix.calibrate.calStep3Activity;

public final class WaitAndFinishTask implements Runnable {
    public final calStep3Activity activity;
    public int attempts;

    public WaitAndFinishTask(calStep3Activity activity) {
        this.activity = activity;
        this.attempts = 0;
    }

    @Override
    public void run() {
        // Exits only when calibrated is true and at least three sleeps have passed, so the
        // activity lives at least about 1.5 s. If calibrated turns true at 2.2 s, the fifth check,
        // at about 2.5 s, exits.
        do {
            try {
                Thread.sleep(500L);
            } catch (Exception ignored) { }
            this.attempts++;
        } while (!this.activity.calibrated || this.attempts < 3);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WaitAndFinishTask.this.activity.finish();
            }
        });
    }
}
