package app.coroutines;

import app.functional.Function2;

import app.core.CopyCallback;
import app.core.Result;

import app.coroutines.intrinsics.IntrinsicsKt;

import app.internal.Intrinsics;

public final class StartCoroutineKt {
	public static <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> completion) {
		Intrinsics.checkNotNullParameter(function2, "<this>");
		Intrinsics.checkNotNullParameter(completion, "completion");
		// Intercepts before the first resume, so even the start of the body passes through the
		// interceptor of completion's context.
		Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function2, r, completion));
		Result.Companion companion = Result.Companion;
		intercepted.resumeWith(Result.success(CopyCallback.INSTANCE));
	}
}
