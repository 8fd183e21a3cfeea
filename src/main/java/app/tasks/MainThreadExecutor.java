/*
 * Executor that posts each runnable to a main-looper Handler, so it runs later on the main thread
 * even when execute is called there.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadExecutor() {
    }

    @Override
    public final void execute(Runnable runnable) {
        this.mainHandler.post(runnable);
    }
}
