// Stand-in for Play's task library: called once a task is complete.
package tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
