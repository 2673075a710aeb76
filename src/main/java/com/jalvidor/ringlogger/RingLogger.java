/*
 * Keeps the most recent log lines in a static deque of at most MAX_LINES lines, guarded by the
 * class lock. log does nothing until init has created the deque, and readLog joins the lines for
 * sending.
 */
package com.jalvidor.ringlogger;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the most recent log lines in memory, once init has been called, so that they can be sent
 * to us.
 */
public final class RingLogger {

    /**
     * Upper bound on kept lines; memory use grows with message length, not just the count.
     */
    private static final int MAX_LINES = 1000;

    /** Null until init */
    private static ArrayDeque<String> sLines;

    private RingLogger() {
    }

    public static synchronized void init(Context context) {
        if (sLines == null) {
            sLines = new ArrayDeque<>();
        }
    }

    public static synchronized void log(String level, String tag, String msg) {
        if (sLines != null) {
            // When the deque is full, the oldest line is dropped, so the 1001st line pushes out
            // the first.
            if (sLines.size() == MAX_LINES) {
                sLines.removeFirst();
            }
            // The timestamp uses the device's zone; Locale.US keeps the digits ASCII.
            sLines.addLast(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    .format(new Date()) + " " + level + "/" + tag + ": " + msg);
        }
    }

    /**
     * @return the kept lines, oldest first, one per line
     */
    public static synchronized String readLog() {
        // Before init, or with no lines yet, the result is the empty string.
        return sLines == null ? "" : String.join("\n", sLines);
    }
}
