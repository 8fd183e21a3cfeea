package app.functional;

import kotlin.Function;

/**
 * Extends Function; the value comes from get(), which takes no input.
 */
public interface Supplier<R> extends Function<R> {
	R get();
}
