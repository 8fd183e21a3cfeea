package app.functional;

import app.core.Producer;

/**
 * Extends Producer; the value comes from gett(), which takes no input.
 */
public interface Supplier<R> extends Producer<R> {
	R gett();
}
