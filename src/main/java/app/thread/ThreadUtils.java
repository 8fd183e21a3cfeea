/*
 * Builds a Thread whose run method calls a supplier's get. Daemon, priority, name and context
 * class loader are applied only when a usable value is given, and the thread is started only if
 * asked. The mask variant first swaps chosen arguments for defaults, then delegates.
 */
package app.thread;

import kotlin.Unit;

import app.functional.Supplier;

public final class ThreadUtils {
    public static final Thread createThread(final boolean start, final boolean isDaemon, final ClassLoader contextClassLoader, final String name, final int priority, final Supplier<Unit> block) {
        final Thread target = new Thread() {
            @Override
            public void run() {
                block.get();
            }
        };
        if (isDaemon) {
            target.setDaemon(true);
        }
        // Zero or a negative value keeps the priority inherited from the creating thread; values
        // above Thread.MAX_PRIORITY make setPriority throw.
        if (priority > 0) {
            target.setPriority(priority);
        }
        if (name != null) {
            target.setName(name);
        }
        if (contextClassLoader != null) {
            target.setContextClassLoader(contextClassLoader);
        }
        // Starting comes last because setDaemon throws once a thread is running.
        if (start) {
            target.start();
        }
        return target;
    }

    // each set bit in mask replaces the matching argument with its default
    public static Thread createThread$default(final boolean start, final boolean isDaemon, final ClassLoader classLoader, final String name, final int priority, final Supplier supplier, final int mask, final Object marker) {
        // For example, mask 0x11 forces start to true and priority to -1, while the other
        // arguments pass through unchanged.
        boolean startNow = start;
        if ((mask & 0x1) != 0x0) {
            startNow = true;
        }
        boolean daemon = isDaemon;
        if ((mask & 0x2) != 0x0) {
            daemon = false;
        }
        ClassLoader contextClassLoader = classLoader;
        if ((mask & 0x4) != 0x0) {
            contextClassLoader = null;
        }
        String threadName = name;
        if ((mask & 0x8) != 0x0) {
            threadName = null;
        }
        int threadPriority = priority;
        if ((mask & 0x10) != 0x0) {
            threadPriority = -1;
        }
        return createThread(startNow, daemon, contextClassLoader, threadName, threadPriority, supplier);
    }
}
