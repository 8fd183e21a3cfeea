/*
 * Runnable that runs a Callable and settles the TaskCompletionSource with its result. An Exception
 * is passed on as it is, while an Error or other Throwable is wrapped in a RuntimeException first.
 */
package app.tasks;

import java.util.concurrent.Callable;

final class CallableTask implements Runnable {
    final TaskCompletionSource source;
    final Callable callable;

    CallableTask(TaskCompletionSource taskCompletionSource, Callable callable) {
        this.source = taskCompletionSource;
        this.callable = callable;
    }

    @Override
    public final void run() {
        try {
            this.source.setResult(this.callable.call());
        } catch (Exception e) {
            this.source.setException(e);
        } catch (Throwable e) {
            this.source.setException(new RuntimeException(e));
        }
    }
}
