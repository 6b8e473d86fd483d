// Stand-in for Play's in-app review library: takes a completed request off its connection.
package service;

import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskCompletionSource;

/**
 * Drops a finished request from its connection and lowers the connection count.
 */
public final class CleanupRunnable implements OnCompleteListener {
    public final ReviewServiceConnection connection;
    public final TaskCompletionSource source;

    public CleanupRunnable(ReviewServiceConnection connection, TaskCompletionSource source) {
        this.connection = connection;
        this.source = source;
    }

    @Override
    public void onComplete(Task task) {
        synchronized (connection.lock) {
            connection.pendingSources.remove(source);
            connection.connectionCount.decrementAndGet();
        }
    }
}
