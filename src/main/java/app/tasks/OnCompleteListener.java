/*
 * Has one method, which receives the finished Task so the listener can inspect it.
 */
package app.tasks;

/**
 * Called once a Task has finished, successfully or not.
 */
public interface OnCompleteListener {
    void onComplete(Task task);
}
