/*
 * Both flags start off.
 */
package com.jalvidor.utils;

import android.util.Log;

import com.jalvidor.ringlogger.RingLogger;

/**
 * Logging front end: lines go to android.util.Log and to the RingLogger. Verbose logging implies
 * debug logging: turning verbose on turns debug on, and turning debug off turns verbose off.
 */
public final class LogUtils {

    private static boolean sDebugLoggingEnabled = false;
    private static boolean sVerboseLoggingEnabled = false;

    private LogUtils() {
    }

    public static boolean debugLoggingEnabled() {
        return sDebugLoggingEnabled;
    }

    public static boolean verboseLoggingEnabled() {
        return sVerboseLoggingEnabled;
    }

    public static void enableDebugLogging(boolean enable) {
        sDebugLoggingEnabled = enable;
        // Turning debug off also turns verbose off, keeping the rule that verbose implies debug.
        if (!enable) {
            sVerboseLoggingEnabled = false;
        }
    }

    public static void enableVerboseLogging(boolean enable) {
        sVerboseLoggingEnabled = enable;
        // Turning verbose on forces debug on for the same reason.
        if (enable) {
            sDebugLoggingEnabled = true;
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        // RingLogger keeps the line only once it has been initialized.
        RingLogger.log("E", tag, msg);
    }

    public static void e(String tag, Throwable throwable, String msg) {
        Log.e(tag, msg, throwable);
        // The stack trace is appended so the ring log holds it, since RingLogger takes only text.
        RingLogger.log("E", tag, msg + "\n" + Log.getStackTraceString(throwable));
    }
}
