/*
 * Logging switches are fixed at class load: every debug flag is false, and LOG_TAG copies LogTag's
 * tag then, so later setLogTag calls don't change it.
 */
package com.jalvidor.utils;

/**
 * Central point for settings logging-related constants.
 */
public class Logging {
    public static final String LOG_TAG = LogTag.getLogTag();
    public static final boolean LOGD;
    public static final boolean DEBUG_SENSITIVE;
    public static final boolean DEBUG_LIFECYCLE;

    static {
        LOGD = false;
        DEBUG_SENSITIVE = false;
        DEBUG_LIFECYCLE = false;
    }
}
