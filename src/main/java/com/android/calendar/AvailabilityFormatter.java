package com.android.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.TimeZone;

/**
 * This class provides HTML representation of the meeting / appointment availability the user has selected.
 */
public class AvailabilityFormatter {

    private Context mContext;
    private AvailabilityCollection mCollection;

    public AvailabilityFormatter(Context context, AvailabilityCollection collection) {
        mContext = context;
        mCollection = collection;
    }

    /**
     * This returns "" when the context or collection is null or the collection is empty.
     * Consecutive hours merge only when slots arrive ordered by day, then hour. For example, hours
     * 9, 10, 11 and 14 on one day give two items, 9–12 and 14–15, under one date heading.
     */
    public String toString(String timeZoneId) {
        String result = "";

        //
        // Check for null input
        //
        if (null != mContext && null != mCollection && mCollection.size() != 0) {

            //
            // Otherwise, traverse the collection and build the HTML
            //
            StringBuilder builder = new StringBuilder();
            // Time positions the slots in the given zone, and TimeZone supplies the zone label
            // printed after each range.
            Time time = new Time(timeZoneId);
            TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);

            // prevDay 0 means no day has been opened yet, so no </ul> is closed before the first
            // heading.
            int prevDay = 0;
            int prevHr = 0;
            int contiguousTimeRange = 0;

            for (AvailabilitySlot slot : mCollection) {
                // A run ends when the day changes, when the hour is not prevHr plus the run
                // length, or when no run has started.
                if (slot.day() != prevDay || contiguousTimeRange == 0 || slot.hour() != (prevHr + contiguousTimeRange)) {

                    // Print the time completion if we were counting up the
                    // contiguous time range
                    if (contiguousTimeRange > 0) {
                        // Print hr - (hr + range) //
                        time.hour = prevHr;
                        // This must print before setJulianDay below, while time still holds the
                        // previous run's day.
                        printTime(builder, time, contiguousTimeRange, timeZone);
                    }

                    prevHr = slot.hour();
                    contiguousTimeRange = 0;
                }

                // Print out the new day label if needed
                if (slot.day() != prevDay) {
                    if (prevDay > 0) {
                        builder.append("</ul>");
                    }

                    // setJulianDay moves time to midnight of the new day, and printDate formats
                    // that midnight.
                    time.setJulianDay(slot.day());
                    printDate(builder, time);
                    prevDay = slot.day();
                }

                contiguousTimeRange++;
            }

            // Print anything that is left over
            if (contiguousTimeRange > 0) {
                // Print hr - (hr + range) //
                time.hour = prevHr;
                printTime(builder, time, contiguousTimeRange, timeZone);
                // This closes the list of the last day.
                builder.append("</ul>");
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * write a date
     *
     * @param builder the string builder to build the date message with
     * @param time    the time to print
     */
    private void printDate(StringBuilder builder, Time time) {
        // toMillis(true) ignores the isDst field and computes it from the zone.
        long convertTimeMillis = time.toMillis(true);

        builder.append("<strong style='padding-top:0.5em;'>");
        builder.append(Utils.formatDateRange(mContext, convertTimeMillis, convertTimeMillis,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE));
        builder.append("</strong><ul style='margin: 0.5em; padding: 0 1em;'>");
    }

    /**
     * Prints a time to the string builder
     *
     * @param builder  the string builder to build the time string with
     * @param time     the time representing the start of the range
     * @param duration the duration in hours
     * @param timeZone the desired timezone
     */
    private void printTime(StringBuilder builder, Time time, int duration, TimeZone timeZone) {
        final long startTime = time.toMillis(true);
        long endTime = startTime + DateUtils.HOUR_IN_MILLIS * duration;

        // a full day is shown as 12am - (12am - 1sec) to make the time look complete
        if (duration == 24) {
            endTime -= 1000;
        }

        builder.append("<li>");
        builder.append(Utils.formatDateRange(mContext, startTime, endTime, DateUtils.FORMAT_SHOW_TIME));
        builder.append(" ");
        // The DST flag picks between the zone's short daylight and standard names.
        builder.append(timeZone.getDisplayName(time.isDst > 0, TimeZone.SHORT));
        builder.append("</li>");
    }
}
