package app.functional;

import kotlin.Function;

/**
 * Extends Function; the value comes from gett(), which takes no input.
 */
public interface Supplier<R> extends Function<R> {
	R gett();
}
