// Stand-in for OneSignal (a push service, not served): the SDK's logging settings.
package com.onesignal.debug;

public interface IDebugManager {
    void setLogLevel(LogLevel logLevel);
}
