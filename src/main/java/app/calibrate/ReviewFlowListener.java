/*
 * Handles completion of the review-info request. On success it starts the in-app review flow and
 * attaches ReviewSavedListener to that flow's task. Success means the task is complete with no
 * exception; both fields are read under the task's lock so they are seen together. Whether or not
 * the request succeeded, calibration is completed at once, without waiting for the review flow.
 */
package app.calibrate;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.brarorix.calibrate.calStep3Activity;

import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskCompletionSource;

import review.ReviewInfo;
import review.ReviewManager;
import review.ReviewResultReceiver;

import java.util.Objects;

public final class ReviewFlowListener implements OnCompleteListener {
    public final calStep3Activity.ReviewClickListener parent;
    public final ReviewManager reviewManager;

    public ReviewFlowListener(calStep3Activity.ReviewClickListener parent, ReviewManager reviewManager) {
        this.parent = parent;
        this.reviewManager = reviewManager;
    }

    @Override
    public final void onComplete(Task task) {
        calStep3Activity.ReviewClickListener clickListener = this.parent;
        ReviewManager manager = this.reviewManager;
        boolean isSuccessful = false;
        synchronized(task.lock) {
            if (task.complete && task.exception == null) {
                isSuccessful = true;
            }
        }

        if (isSuccessful) {
            ReviewInfo info = (ReviewInfo) task.getResult();
            Activity activity = clickListener.activity.context;
            Objects.requireNonNull(manager);
            Task flowTask;
            // A no-op info shows no UI. A task is therefore marked complete with a null result
            // here, so the listener attach below works the same on both branches.
            if (info.isNoOp()) {
                flowTask = new Task();
                synchronized(flowTask.lock) {
                    flowTask.checkNotComplete();
                    flowTask.complete = true;
                    flowTask.result = null;
                }
                flowTask.listenerQueue.flush(flowTask);
            } else {
                // The wrapper activity receives the confirmation intent, the current system UI
                // visibility flags, and a result receiver bound to the manager's handler. The
                // receiver's completion source supplies the flow task.
                Intent flowIntent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                flowIntent.putExtra("confirmation_intent", info.getConfirmationIntent());
                flowIntent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletionSource source = new TaskCompletionSource();
                flowIntent.putExtra("result_receiver", new ReviewResultReceiver(manager.handler, source));
                activity.startActivity(flowIntent);
                flowTask = source.task;
            }
            flowTask.addOnCompleteListener(new ReviewSavedListener(clickListener));
        }
        // Runs on both branches, before the review flow can have finished.
        calStep3Activity.completeCalibration(clickListener.activity);
    }
}
