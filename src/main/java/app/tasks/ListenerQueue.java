/*
 * Holds the listeners waiting on a task and hands the task to each on flush, in the order they
 * were added. The lock guards the queue and the flushing flag, but dispatch runs outside it. A
 * listener can therefore add listeners or call flush without deadlock.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

import com.google.android.gms.tasks.Task;

final class ListenerQueue<TResult> {
    @GuardedBy("lock")
    private boolean flushing;
    private final Object lock = new Object();
    @GuardedBy("lock")
    private Queue<TaskDispatcher<TResult>> listeners;

    public final void addListener(TaskDispatcher<TResult> listener) {
        synchronized (this.lock) {
            if (this.listeners == null) {
                this.listeners = new ArrayDeque<>();
            }
            this.listeners.add(listener);
        }
    }

    public final void flush(Task<TResult> task) {
        synchronized (this.lock) {
            // Only one thread drains at a time; a concurrent flush returns at once, and the
            // running loop picks up anything added meanwhile.
            if (this.listeners == null || this.flushing) {
                return;
            }
            this.flushing = true;
        }
        while (true) {
            TaskDispatcher<TResult> listener;
            synchronized (this.lock) {
                listener = this.listeners.poll();
                if (listener == null) {
                    // The flag is cleared under the same lock as the empty poll, so a listener
                    // added after this point waits for the next flush.
                    this.flushing = false;
                    return;
                }
            }
            listener.dispatch(task);
        }
    }
}
