/*
 * A single shared context with no elements. Folding returns the start value, lookups find nothing,
 * removing a key changes nothing, and adding another context yields that context itself.
 */
package app.coroutines;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
	public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

	/**
	 * Private, so INSTANCE is the only instance made in code; readResolve covers copies made by
	 * deserialization.
	 */
	private EmptyCoroutineContext() {
	}

	// Deserializing gives back the shared instance
	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
		Intrinsics.checkNotNullParameter(operation, "operation");
		return initial;
	}

	@Override
	public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return null;
	}

	@Override
	public int hashCode() {
		// A constant zero fits, since no field exists to vary between instances.
		return 0;
	}

	@Override
	public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
		Intrinsics.checkNotNullParameter(key, "key");
		return this;
	}

	@Override
	public CoroutineContext plus(CoroutineContext context) {
		Intrinsics.checkNotNullParameter(context, "context");
		return context;
	}

	@Override
	public String toString() {
		return "EmptyCoroutineContext";
	}
}
