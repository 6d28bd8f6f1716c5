// Stand-in for OneSignal (a push service, not served): notification permission.
package com.onesignal.notifications;

import kotlin.coroutines.Continuation;

public interface INotificationsManager {
    /** Answers whether the app may post notifications. */
    Object requestPermission(boolean fallbackToSettings, Continuation<? super Boolean> continuation);
}
