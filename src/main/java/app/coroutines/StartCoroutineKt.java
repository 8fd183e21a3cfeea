/*
 * Starts a suspending block with a receiver. It builds the coroutine, wraps it with the
 * interceptor of the completion's context, and resumes it once with Unit, so the block runs until
 * its first suspension or until it finishes.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import app.core.Result;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.internal.Intrinsics;

public final class StartCoroutineKt {
	public static <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
		Intrinsics.checkNotNullParameter(block, "<this>");
		Intrinsics.checkNotNullParameter(completion, "completion");
		Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
		intercepted.resumeWith(Result.success(Unit.INSTANCE));
	}
}
