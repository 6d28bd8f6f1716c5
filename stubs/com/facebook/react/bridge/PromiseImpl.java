// Stand-in for React Native's bridge (not runnable on this machine): a Promise that settles once
// and keeps what it was settled with.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * React Native's PromiseImpl hands the outcome to resolve and reject callbacks; this stub only
 * stores it for await and the getters.
 */
public class PromiseImpl implements Promise {
    private final CountDownLatch settled = new CountDownLatch(1);
    private Object value;
    private String code;
    private String message;

    @Override
    public synchronized void resolve(Object value) {
        if (!isSettled()) {
            this.value = value;
            settled.countDown();
        }
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public synchronized void reject(String code, String message, Throwable throwable) {
        if (!isSettled()) {
            this.code = code;
            this.message = message;
            settled.countDown();
        }
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable);
    }

    public boolean await(long millis) throws InterruptedException {
        return settled.await(millis, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isSettled() {
        return settled.getCount() == 0;
    }

    public synchronized boolean isRejected() {
        return isSettled() && code != null;
    }

    public synchronized Object getValue() {
        return value;
    }

    public synchronized String getCode() {
        return code;
    }

    public synchronized String getMessage() {
        return message;
    }
}
