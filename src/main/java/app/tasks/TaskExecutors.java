/*
 * An executor that runs each continuation synchronously on the calling thread, with no queue.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * Runs continuations directly on the thread that completes the task.
 */
final class TaskExecutors {
    static final Executor DEFAULT = Runnable::run;
}
