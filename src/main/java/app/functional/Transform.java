package app.functional;

import kotlin.Function;

/**
 * Extends Function; t maps one P1 input to an R result.
 */
public interface Transform<P1, R> extends Function<R> {
	R t(P1 p);
}
