package app.functional;

import app.core.Producer;

/**
 * Extends Producer; t maps one P1 input to an R result.
 */
public interface Transform<P1, R> extends Producer<R> {
	R t(P1 p);
}
