/*
 * Receives the task ListenerQueue passes to each queued entry during a flush.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

interface TaskDispatcher<TResult> {
    void dispatch(Task<TResult> task);
}
