package app.functional;

import kotlin.Function;

/**
 * Declares no method of its own, so only what Function declares applies here.
 */
public interface TriFunction<P1, P2, P3, R> extends Function<R> {}
