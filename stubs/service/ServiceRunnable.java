// Stand-in for Play's in-app review library: a step of a review request on the connection's
// thread. Kind 0 binds to the store and posts the request; kind 1 asks the store for a
// ReviewInfo. The stand-in store answers a no-op ReviewInfo.
package service;

import review.ReviewInfo;
import tasks.TaskCompletionSource;

public final class ServiceRunnable implements Runnable {
    public final Object target;
    public final TaskCompletionSource source;
    public final Object request;
    public final int kind;

    public ServiceRunnable(Object target, TaskCompletionSource source, Object request, int kind) {
        this.target = target;
        this.source = source;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (kind == 0) {
                ((ReviewServiceConnection) target).getHandler().post((Runnable) request);
            } else {
                ((TaskCompletionSource) request).setResult(new ReviewInfo(null, true));
            }
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }
}
