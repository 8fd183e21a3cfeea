/*
 * Links a source task to a derived one through a SuccessContinuation. dispatch schedules a
 * ContinuationTask on the given executor, which runs the continuation on the source task's result.
 * It then registers this object as success, failure and cancel listener on the task the
 * continuation returns. Those callbacks settle taskSource, so the derived task ends the same way
 * as the continuation's task.
 */
package app.tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

final class TaskContinuation<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, TaskDispatcher {
    private final SuccessContinuation<TResult, TContinuationResult> continuation;
    private final Executor executor;
    private final TaskCompletionSource<TContinuationResult> taskSource;

    public TaskContinuation(Executor executor, SuccessContinuation<TResult, TContinuationResult> continuation, TaskCompletionSource<TContinuationResult> taskSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.taskSource = taskSource;
    }

    /**
     * Static accessor that lets ContinuationTask read the private continuation.
     */
    static SuccessContinuation getContinuation(TaskContinuation taskContinuation) {
        return taskContinuation.continuation;
    }

    @Override
    public final void dispatch(Task task) {
        // The continuation never runs on the calling thread; the executor decides where it runs.
        this.executor.execute(new ContinuationTask(this, task));
    }

    @Override
    public final void onFailure(Exception exception) {
        this.taskSource.setException(exception);
    }

    @Override
    public final void onCanceled() {
        this.taskSource.setCanceled();
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.taskSource.setResult(result);
    }
}
