package app.tasks;

/**
 * Receives the finished task from ListenerQueue.flush; each queued dispatcher is removed and
 * called once.
 */
interface TaskDispatcher<TResult> {
    void dispatch(Task<TResult> task);
}
