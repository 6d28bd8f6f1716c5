// Stand-in for OneSignal (a push service, not served): no messages are sent or received; the
// notification permission answers from the app's real permission state.
package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.onesignal.debug.IDebugManager;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotificationsManager;

public class OneSignal {
    private static Context context;
    private static LogLevel logLevel = LogLevel.WARN;

    private static final IDebugManager DEBUG = level -> logLevel = level;

    /**
     * Never shows a permission prompt and only reports whether permission is already held, unlike
     * OneSignal, which asks the user.
     */
    private static final INotificationsManager NOTIFICATIONS = (fallbackToSettings, continuation) -> {
        boolean granted = context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
        continuation.resumeWith(granted);
        return granted;
    };

    public static IDebugManager getDebug() {
        return DEBUG;
    }

    public static INotificationsManager getNotifications() {
        return NOTIFICATIONS;
    }

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context.getApplicationContext();
    }
}
