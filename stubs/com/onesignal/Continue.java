// Stand-in for OneSignal (a push service, not served): lets Java answer a suspending call.
package com.onesignal;

import java.util.function.Consumer;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class Continue {
    public static <R> Continuation<R> with(Consumer<ContinueResult<R>> onFinished) {
        return new Continuation<R>() {
            @Override
            public CoroutineContext getContext() {
                // The context is empty in this stub, unlike OneSignal's Continue.with, which by
                // default resumes on the main dispatcher.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void resumeWith(Object result) {
                if (result instanceof Result.Failure) {
                    onFinished.accept(new ContinueResult<>(false, null, ((Result.Failure) result).exception));
                } else {
                    onFinished.accept(new ContinueResult<>(true, (R) result, null));
                }
            }
        };
    }
}
