/*
 * Shows the activity's shared cover view, with the given message, as an overlay on the content
 * view. With a non-zero timeout, it removes the overlay again after that delay. run touches views
 * directly, so it must run on the UI thread. The removal is posted back to the UI thread from a
 * background thread that sleeps for the timeout, so with the fixed one-second value the overlay
 * shows for about a second.
 */
package app.calibrate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarorix.calibrate.R;
import com.brarorix.calibrate.calStep1Activity;

public final class MessageDialogTask implements Runnable {
    public final String message;
    public final calStep1Activity activity;
    public final long timeoutMillis;

    public MessageDialogTask(calStep1Activity activity, String message) {
        this.activity = activity;
        this.message = message;
        this.timeoutMillis = 1000L;
    }

    @Override
    public void run() {
        try {
            // If coverView already has a parent, addView throws and the error is only logged, but
            // the delayed removal below still runs.
            TextView text = activity.coverView.findViewById(R.id.message_text);
            text.setText(message);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            contentView.addView(activity.coverView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A zero timeout leaves the overlay attached and makes the close control visible; nothing
        // in this class removes the overlay in that case.
        if (this.timeoutMillis == 0L) {
            this.activity.coverView.findViewById(R.id.close_message_dialog).setVisibility(View.VISIBLE);
            return;
        }

        // Auto dismiss after delay
        this.activity.coverView.findViewById(R.id.close_message_dialog).setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(MessageDialogTask.this.timeoutMillis);
                } catch (Exception ignored) { }

                MessageDialogTask.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ViewGroup contentView = (ViewGroup) MessageDialogTask.this.activity.findViewById(android.R.id.content);
                            contentView.removeView(MessageDialogTask.this.activity.coverView);
                        } catch (Exception ignored) { }
                    }
                });
            }
        }).start();
    }
}
