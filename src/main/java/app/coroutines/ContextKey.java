/*
 * Defines a key for a subtype of a context element that is tied to a base key. isSubKey lets a
 * lookup by that base key match this key, and tryCast narrows an element using the supplied cast
 * function.
 */
package app.coroutines;

import app.functional.Transform;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
	private final Transform<CoroutineContext.Element, E> safeCast;
	private final CoroutineContext.Key<?> topKey;

	public ContextKey(CoroutineContext.Key<B> baseKey, Transform<? super CoroutineContext.Element, ? extends E> safeCast) {
		Intrinsics.checkNotNullParameter(baseKey, "baseKey");
		Intrinsics.checkNotNullParameter(safeCast, "safeCast");
		this.safeCast = (Transform<CoroutineContext.Element, E>) safeCast;
		// Chained keys collapse to the first base that is not a ContextKey, so isSubKey matches
		// that root key however deep the chain is.
		this.topKey = baseKey instanceof ContextKey ? ((ContextKey<?, ?>) baseKey).topKey : baseKey;
	}

	public final boolean isSubKey(CoroutineContext.Key<?> key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return key == this || this.topKey == key;
	}

	public final E tryCast(CoroutineContext.Element element) {
		Intrinsics.checkNotNullParameter(element, "element");
		return this.safeCast.apply(element);
	}
}
