// Stand-in for Play's task library (the in-app review library's internals): a result that
// completes once, with listeners that run on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class Task<T> {
    public final Object lock = new Object();
    public boolean complete = false;
    public T result = null;
    public Exception exception = null;
    public final ListenerQueue listenerQueue = new ListenerQueue();

    public void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public T getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    /**
     * The listener runs once the task is complete, at once when it already is.
     */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listenerQueue.add(listener);
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        listenerQueue.flush(this);
        return this;
    }

    public static final class ListenerQueue {
        private final ArrayDeque<OnCompleteListener> queue = new ArrayDeque<>();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public void add(OnCompleteListener listener) {
            synchronized (queue) {
                queue.add(listener);
            }
        }

        /**
         * Hands the complete task to each waiting listener on the main thread.
         */
        public void flush(Task task) {
            while (true) {
                OnCompleteListener listener;
                synchronized (queue) {
                    listener = queue.poll();
                }
                if (listener == null) {
                    return;
                }
                mainHandler.post(() -> listener.onComplete(task));
            }
        }
    }
}
