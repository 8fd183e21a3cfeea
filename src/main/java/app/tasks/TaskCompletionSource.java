/*
 * Creates its own cancellation token source and hands its token to the gms base class, so
 * setCanceled cancels that token and the task ends as cancelled; the private constructor exists so
 * the source can be both passed to super and kept.
 */
package app.tasks;

import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * A gms task source that can also be cancelled, through its own cancellation token.
 */
class TaskCompletionSource<TResult> extends com.google.android.gms.tasks.TaskCompletionSource<TResult> {

    private final CancellationTokenSource cancellation;

    TaskCompletionSource() {
        this(new CancellationTokenSource());
    }

    private TaskCompletionSource(CancellationTokenSource cancellation) {
        super(cancellation.getToken());
        this.cancellation = cancellation;
    }

    public void setCanceled() {
        cancellation.cancel();
    }
}
