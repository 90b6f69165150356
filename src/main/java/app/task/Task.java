/*
 * A one-shot result holder: producers call setResult or setFailed, consumers register callbacks,
 * and finish delivers each callback by posting it through Scheduler to the main thread. The lock
 * on the task guards the switch between queueing callbacks and delivering them.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of work that completes later, once, either with a result or as failed. Callbacks
 * run on the main thread, and one added after completion still runs.
 */
public class Task<T> {
    public final List<Callback<T>> callbacks = new ArrayList<>();
    public boolean complete;
    public boolean successful;
    public T result;

    public synchronized Task<T> addCallback(Callback<T> callback) {
        if (complete) {
            // Even when the task is already complete, the callback is posted rather than called,
            // so it never runs before addCallback returns.
            notifyCallback(callback);
        } else {
            callbacks.add(callback);
        }
        return this;
    }

    public synchronized boolean isSuccessful() {
        return successful;
    }

    public void setResult(T result) {
        finish(true, result);
    }

    public void setFailed() {
        finish(false, null);
    }

    /**
     * Only the first completion counts; later ones are ignored.
     */
    public synchronized void finish(boolean successful, T result) {
        if (complete) {
            return;
        }
        this.complete = true;
        this.successful = successful;
        // setFailed leaves result null.
        this.result = result;
        for (Callback<T> callback : callbacks) {
            notifyCallback(callback);
        }
        // Clearing releases the delivered callbacks; the complete flag sends any later ones down
        // the posting path instead.
        callbacks.clear();
    }

    public final void notifyCallback(final Callback<T> callback) {
        Scheduler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(Task.this);
            }
        });
    }

    public interface Callback<T> {
        void onComplete(Task<T> task);
    }
}
