/*
 * Records that a review flow ended by committing reviewed=true to the step-3 activity's
 * preferences. The task's result and exception are ignored, so any completion, including a failed
 * flow, sets the flag.
 */
package app.calibrate;

import android.content.SharedPreferences;

import com.brarorix.calibrate.calStep3Activity;

import tasks.OnCompleteListener;
import tasks.Task;

public final class ReviewSavedListener implements OnCompleteListener {
    public final calStep3Activity.ReviewClickListener parent;

    public ReviewSavedListener(calStep3Activity.ReviewClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete(Task task) {
        SharedPreferences.Editor editor = this.parent.activity.prefs.edit();
        editor.putBoolean("reviewed", true);
        editor.commit();
    }
}
