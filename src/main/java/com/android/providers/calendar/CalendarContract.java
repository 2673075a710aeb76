/*
 * Gives the provider tables' content URIs.
 */
package com.android.providers.calendar;

import android.content.Context;
import android.net.Uri;

/**
 * Where the calendar provider's tables are.
 */
public final class CalendarContract {

    private CalendarContract() {
    }

    public static final class Calendars {

        private Calendars() {
        }

        /**
         * @return the calendars table of the calendar provider
         */
        public static Uri getContentUri(Context context) {
            // The fully qualified name is needed because this class has the same simple name as
            // the platform's CalendarContract.
            return android.provider.CalendarContract.Calendars.CONTENT_URI;
        }
    }
}
