/*
 * Checks CalDavEvent and CalDavEventException against Android's calendar provider columns: loading
 * from a cursor row, writing ContentValues back, JSON round trips, the time fixups that
 * toContentValues applies, and the hash over attendee-facing fields. Rows are built by position,
 * so the tests depend on each PROJECTION starting with the shared columns that baseRow fills,
 * followed by the class's own columns. Robolectric supplies real ContentValues and MatrixCursor
 * behaviour on the JVM.
 */
package com.android.calendarcommon2.dav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.provider.CalendarContract.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalDavEventTest {

    /**
     * One hour in milliseconds, 3,600,000; the long suffix keeps every product built from it, such
     * as 24 * HOUR, in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /** 2026-03-11T02:00Z, which is 22:00 on 2026-03-10 in New York. */
    private static final long START = 1773194400000L;
    /**
     * START is 22:00 on March 10 in New York, so an all-day event there belongs to March 10, whose
     * UTC midnight is this value, 26 hours (93,600,000 ms) before START.
     */
    private static final long MIDNIGHT_UTC_MARCH_10 = 1773100800000L;

    /**
     * Values for the columns both projections share, in projection order; the tests read back id
     * 7, calendar id 3, summary "Standup" and zone Europe/Paris from these positions.
     */
    private static Object[] baseRow() {
        return new Object[] {7L, 3L, "/cal/e1.ics", "etag-1", "uid-1", "Europe/Paris",
                START - HOUR, START, START + HOUR, null, 0, "boss@example.com", "Standup",
                "Daily", "Room 1", 4, 1, 0, 0, 1, 1, 1, null};
    }

    /**
     * Appends the class-specific trailing values to a fresh copy of the base row, so callers never
     * share an array; MatrixCursor.addRow throws if the total length differs from the projection's
     * column count.
     */
    private static Object[] withExtra(Object... extra) {
        Object[] base = baseRow();
        Object[] row = new Object[base.length + extra.length];
        System.arraycopy(base, 0, row, 0, base.length);
        System.arraycopy(extra, 0, row, base.length, extra.length);
        return row;
    }

    @Test
    public void loadsFromCursorAndWritesContentValues() {
        MatrixCursor cursor = new MatrixCursor(CalDavEvent.PROJECTION);
        // The five extras fill CalDavEvent's own columns; the assertions below read the first back
        // as RRULE, the fourth as EXDATE and the last, 2, as the upsync error count.
        cursor.addRow(withExtra("FREQ=DAILY", null, null, "20260312T020000Z", 2));
        // A new MatrixCursor sits before its first row, so without this move the constructor would
        // read from an invalid position.
        cursor.moveToFirst();

        CalDavEvent event = new CalDavEvent(cursor);
        assertEquals(7L, event.getId());
        assertEquals(3L, event.getCalendarId());
        assertEquals("Standup", event.getSummary());
        assertEquals(TimeZone.getTimeZone("Europe/Paris"), event.getTimeZone());
        assertEquals(2, event.getUpsyncErrorCount());

        // SYNC_DATA5 is expected to come out as 0 here even though the loaded upsync error count
        // was 2, and SEQUENCE keeps the 4 from the base row.
        ContentValues cv = event.toContentValues();
        assertEquals("/cal/e1.ics", cv.getAsString(Events._SYNC_ID));
        assertEquals("uid-1", cv.getAsString(CalDavEventBase.COLUMN_UID));
        assertEquals(START, (long) cv.getAsLong(Events.DTSTART));
        assertEquals("Europe/Paris", cv.getAsString(Events.EVENT_TIMEZONE));
        assertEquals("FREQ=DAILY", cv.getAsString(Events.RRULE));
        assertEquals("20260312T020000Z", cv.getAsString(Events.EXDATE));
        assertEquals(0, (int) cv.getAsInteger(Events.SYNC_DATA5));
        assertEquals(4, (int) cv.getAsInteger(CalDavEventBase.COLUMN_SEQUENCE));

        MatrixCursor exceptionCursor = new MatrixCursor(CalDavEventException.PROJECTION);
        // Four exception-only values follow the base row: the parent's id, its sync id, the
        // original instance time and a 0, the first three reappearing as ORIGINAL_ID,
        // ORIGINAL_SYNC_ID and ORIGINAL_INSTANCE_TIME.
        exceptionCursor.addRow(withExtra(7L, "/cal/e1.ics", START, 0));
        exceptionCursor.moveToFirst();
        ContentValues ecv = new CalDavEventException(exceptionCursor).toContentValues();
        assertEquals(7L, (long) ecv.getAsLong(Events.ORIGINAL_ID));
        assertEquals("/cal/e1.ics", ecv.getAsString(Events.ORIGINAL_SYNC_ID));
        assertEquals(START, (long) ecv.getAsLong(Events.ORIGINAL_INSTANCE_TIME));
    }

    @Test
    public void aStoredSeriesLoadsItsOwnZoneAndNoEnd() {
        // The provider's row: the event's zone differs from its calendar's, and a series has a
        // duration in place of an end
        ContentValues stored = new ContentValues();
        stored.put(Events.DTSTART, START);
        stored.put(Events.DURATION, "PT1H");
        stored.put(Events.RRULE, "FREQ=DAILY");
        stored.put(Events.EVENT_TIMEZONE, "America/New_York");
        stored.put(Events.CALENDAR_TIME_ZONE, "Europe/Paris");
        MatrixCursor cursor = new MatrixCursor(CalDavEvent.PROJECTION);
        // Filling the row by column name leaves every column that was not put as null, as a sparse
        // provider row would be; DTEND in particular is null.
        Object[] row = new Object[CalDavEvent.PROJECTION.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = stored.get(CalDavEvent.PROJECTION[i]);
        }
        cursor.addRow(row);
        cursor.moveToFirst();

        CalDavEvent event = new CalDavEvent(cursor);
        // The event's own zone wins over the calendar's, and because a series stores DURATION
        // instead of DTEND, getEnd stays null and no DTEND key is written back.
        assertEquals(TimeZone.getTimeZone("America/New_York"), event.getTimeZone());
        assertNull(event.getEnd());
        ContentValues cv = event.toContentValues();
        assertEquals("America/New_York", cv.getAsString(Events.EVENT_TIMEZONE));
        assertEquals("PT1H", cv.getAsString(Events.DURATION));
        assertFalse(cv.containsKey(Events.DTEND));
    }

    @Test
    public void serializeAndFromJsonRoundTrip() {
        CalDavEvent event = new CalDavEvent();
        event.setHref("/cal/e2.ics");
        event.setSummary("Review");
        event.setStart(new Date(START));
        event.setEnd(new Date(START + HOUR));
        event.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        event.setRrule("FREQ=WEEKLY");
        event.addAttendee(CalDavAttendee.fromJson(
                "{\"attendeeName\":\"Ann\",\"attendeeEmail\":\"ann@example.com\",\"attendeeStatus\":1}"));
        event.addAttendee(CalDavAttendee.fromJson("{\"attendeeEmail\":\"bob@example.com\"}"));
        event.addAlarm(CalDavAlarm.fromJson("{\"minutes\":15,\"method\":1}"));

        // Comparing the two serialized strings shows that every field, including the attendee and
        // alarm lists and their order, survives parsing, not only the few fields checked after it.
        String json = event.serialize();
        CalDavEvent copy = CalDavEvent.fromJson(json);

        assertEquals(json, copy.serialize());
        assertEquals("Review", copy.getSummary());
        assertEquals(START + HOUR, copy.getEnd().getTime());
        assertEquals("FREQ=WEEKLY", copy.getRrule());
        // An rdate that was never set comes back null.
        assertNull(copy.getRdate());
        assertEquals(2, copy.getAttendees().size());
        assertTrue(copy.getAttendees().get(0).serialize().contains("ann@example.com"));
        // The second attendee had no name, and its serialized form leaves the key out entirely.
        assertFalse(copy.getAttendees().get(1).serialize().contains("attendeeName"));
        assertTrue(copy.getAlarms().get(0).serialize().contains("\"minutes\":15"));
    }

    @Test
    public void fixupMovesAllDayTimesToUtcMidnightAndAddsDurationToSeries() {
        CalDavEvent allDay = new CalDavEvent();
        allDay.setAllDay(true);
        allDay.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        allDay.setStart(new Date(START));
        allDay.setEnd(new Date(START + 24 * HOUR));

        // Conversion fixes up the all-day times: 22:00 March 10 in New York snaps to 00:00 UTC
        // that day, the end keeps its one-day span, the zone becomes UTC and the original zone is
        // kept in COLUMN_ORIG_TZ.
        ContentValues cv = allDay.toContentValues();
        assertEquals(MIDNIGHT_UTC_MARCH_10, (long) cv.getAsLong(Events.DTSTART));
        assertEquals(MIDNIGHT_UTC_MARCH_10 + 24 * HOUR, (long) cv.getAsLong(Events.DTEND));
        assertEquals("UTC", cv.getAsString(Events.EVENT_TIMEZONE));
        assertEquals("America/New_York", cv.getAsString(CalDavEventBase.COLUMN_ORIG_TZ));

        CalDavEvent series = new CalDavEvent();
        series.setStart(new Date(START));
        series.setEnd(new Date(START + 90 * 60 * 1000L));
        // The RDATE makes this a series, so fixup turns the 90-minute end into the duration
        // PT1H30M; with no zone set, the event is expected to fall back to UTC.
        series.setRdate("20260318T020000Z");
        assertTrue(series.fixupTimeValues());
        assertEquals("PT1H30M", series.getDuration());
        assertEquals(TimeZone.getTimeZone("UTC"), series.getTimeZone());
    }

    @Test
    public void invalidTimesAreRejected() {
        CalDavEvent noEnd = new CalDavEvent();
        noEnd.setStart(new Date(START));
        // A start with neither end nor duration makes toContentValues throw IllegalStateException
        // instead of writing an incomplete row.
        try {
            noEnd.toContentValues();
            fail("an event without end or duration is invalid");
        } catch (IllegalStateException expected) {
        }

        CalDavEventException exception = new CalDavEventException();
        exception.setStart(new Date(START));
        exception.setEnd(new Date(START + HOUR));
        // An exception without an instance time fails fixup on its own, and the parent's fixup
        // fails with it; setting the instance time later on the same object lets the parent pass,
        // so the parent holds the exception by reference and rechecks it on each call.
        assertFalse(exception.fixupTimeValues());

        CalDavEvent parent = new CalDavEvent();
        parent.setStart(new Date(START));
        parent.setDuration("PT1H");
        parent.addException(exception);
        assertFalse(parent.fixupTimeValues());

        exception.setInstanceTime(new Date(START));
        assertTrue(parent.fixupTimeValues());
    }

    @Test
    public void attendeeFacingHashFollowsAttendeeFacingValues() {
        // dtstart is given here as a string of epoch milliseconds, which fromJson accepts.
        CalDavEvent event = CalDavEvent.fromJson("{\"title\":\"Plan\",\"dtstart\":\"1773194400000\","
                + "\"rrule\":\"FREQ=DAILY\"}");
        int hash = event.getAttendeeFacingValuesHash();

        // Neither the etag nor the exdate changes the hash, so both sit outside the
        // attendee-facing values.
        event.setEtag("etag-2");
        event.setExdate("20260312T020000Z");
        assertEquals(hash, event.getAttendeeFacingValuesHash());

        event.setLocation("Room 2");
        assertNotEquals(hash, event.getAttendeeFacingValuesHash());
        // Clearing the location restores the first hash, so the hash depends only on current
        // values, and an unset location and a null one hash the same.
        event.setLocation(null);
        assertEquals(hash, event.getAttendeeFacingValuesHash());

        event.setRrule("FREQ=WEEKLY");
        assertNotEquals(hash, event.getAttendeeFacingValuesHash());
    }
}
