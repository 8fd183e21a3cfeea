package app.functional;

import kotlin.Function;

/**
 * Extends Function; apply maps one P1 input to an R result.
 */
public interface Transform<P1, R> extends Function<R> {
	R apply(P1 p);
}
