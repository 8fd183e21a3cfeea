/*
 * Runnable that applies a TaskContinuation's success continuation to a task's result. The
 * continuation's task then reports back to the owner.
 */
package app.tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

final class ContinuationTask implements Runnable {
    final Task task;
    final TaskContinuation owner;

    ContinuationTask(TaskContinuation owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task continuationTask;
        try {
            continuationTask = TaskContinuation.getContinuation(this.owner).then(this.task.getResult());
        } catch (RuntimeExecutionException e) {
            if (e.getCause() instanceof Exception) {
                this.owner.onFailure((Exception) e.getCause());
                return;
            }
            this.owner.onFailure(e);
            return;
        } catch (CancellationException e) {
            // A canceled input task cancels the owner's result instead of failing it.
            this.owner.onCanceled();
            return;
        } catch (Exception e) {
            this.owner.onFailure(e);
            return;
        }
        // A continuation that returns null fails the chain with a NullPointerException instead of
        // leaving the owner's source unsettled.
        if (continuationTask == null) {
            this.owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        Executor executor = TaskExecutors.DEFAULT;
        // The owner is registered for all three outcomes, so whichever way the returned task ends
        // settles the owner's TaskCompletionSource.
        continuationTask.addOnSuccessListener(executor, this.owner);
        continuationTask.addOnCanceledListener(executor, this.owner);
        continuationTask.addOnFailureListener(executor, this.owner);
    }
}
