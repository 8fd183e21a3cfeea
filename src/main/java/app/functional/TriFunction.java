package app.functional;

import app.core.Producer;

/**
 * Declares no method of its own, so only what Producer declares applies here.
 */
public interface TriFunction<P1, P2, P3, R> extends Producer<R> {}
