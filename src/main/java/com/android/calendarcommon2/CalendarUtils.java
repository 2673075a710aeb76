/*
 * Maps an instant to its calendar date in a given zone and returns that date's midnight in UTC,
 * which is how all-day times are stored.
 */
package com.android.calendarcommon2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Time helpers shared by the calendar code.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * Returns the UTC midnight of the calendar date that the time falls on in the given zone.
     */
    public static long getUtcAllDayCalendarTime(long time, TimeZone timeZone) {
        Calendar local = new GregorianCalendar(timeZone);
        local.setTimeInMillis(time);

        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes the hour, minute, second and millisecond, so setting only the date gives
        // midnight. For example, 23:30 on the 5th in UTC−5 (04:30 UTC on the 6th) returns UTC
        // midnight of the 5th.
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH),
                local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
