// Stand-in for OneSignal (a push service, not served): how much the SDK logs.
package com.onesignal.debug;

public enum LogLevel {
    NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
}
