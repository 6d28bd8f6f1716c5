// Stand-in for OneSignal (a push service, not served): the outcome handed to a Continue callback.
package com.onesignal;

public class ContinueResult<R> {
    private final boolean isSuccess;
    private final R data;
    private final Throwable throwable;

    public ContinueResult(boolean isSuccess, R data, Throwable throwable) {
        this.isSuccess = isSuccess;
        this.data = data;
        this.throwable = throwable;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public R getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
