/*
 * Turns a range of Julian days into begin and end times, appends them to the Instances URI and
 * queries it through BAsyncQueryService. The listener then refills the caller's list through
 * Event.buildEventsFromCursor and runs the callback. The caller's list is shared and is only
 * cleared when the result arrives, so it keeps its old contents while the query runs.
 */
package com.android.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.format.Time;

import java.util.ArrayList;

/**
 * Loads the event instances of a range of days from the calendar provider. The query runs off the
 * main thread; the events are handed over on the main thread.
 */
public class EventLoader {

    private final Context mContext;

    public EventLoader(Context context) {
        mContext = context;
    }

    /**
     * Fills events with the instances of numDays days from startDay (a Julian day), then runs
     * successCallback. A provider that is missing gives no events.
     */
    public void loadEventsInBackground(final int numDays, final ArrayList<Event> events,
            final int startDay, final Runnable successCallback) {
        // Time uses the device's zone, and toMillis(true) makes Time work out daylight saving
        // itself rather than trusting the isDst field.
        Time time = new Time();
        time.setJulianDay(startDay);
        long begin = time.toMillis(true);
        // The end is the midnight that starts the day after the range; for startDay J and numDays
        // 7 the query covers midnight of J up to midnight of J+7, and the filter below keeps days
        // J through J+6.
        time.setJulianDay(startDay + numDays);
        long end = time.toMillis(true);

        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);

        BAsyncQueryService service = new BAsyncQueryService(mContext,
                new BAsyncQueryService.onCursorUpdatedListener() {
                    @Override
                    public void updateCursor(Cursor cursor) {
                        // The list is cleared even when the cursor is null, so a missing provider
                        // leaves it empty and the callback still runs.
                        events.clear();
                        if (cursor != null) {
                            try {
                                Event.buildEventsFromCursor(events, cursor, startDay,
                                        startDay + numDays - 1);
                            } finally {
                                // The cursor is closed even if building the events throws.
                                cursor.close();
                            }
                        }
                        successCallback.run();
                    }
                });
        // Sorting by begin ascending hands the events over in start order.
        service.startQuery(0, null, builder.build(), Event.PROJECTION, null, null,
                Instances.BEGIN + " ASC");
    }
}
