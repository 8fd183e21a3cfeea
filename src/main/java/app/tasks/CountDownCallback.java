/*
 * Completion listener backed by a one-count latch. Success, failure and cancellation each release
 * it, and a caller blocks in await until then; awaitTimeout returns false if the time runs out
 * first.
 */
package app.tasks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class CountDownCallback implements CompletionListener {
    private final CountDownLatch latch = new CountDownLatch(1);

    CountDownCallback(ConstructorAccess access) {
    }

    @Override
    public final void onSuccess(Object result) {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception) {
        this.latch.countDown();
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }

    public final boolean awaitTimeout(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.latch.await(timeout, timeUnit);
    }
}
