/*
 * Robolectric tests of the availability screen. Taps, long presses and double taps on the day view
 * select hours of today, and the activity's result carries them as HTML. In invite mode, a tap
 * opens event creation for the tapped hour. Further tests check that the selection survives a
 * Parcel round trip, that the day view loads and draws today's events and the current time, and
 * that the formatter groups ranges by day. AppHost seeds events and drives the gestures.
 */
package com.android.calendar;

import static com.android.calendar.AppHost.addEvent;
import static com.android.calendar.AppHost.dayView;
import static com.android.calendar.AppHost.gesture;
import static com.android.calendar.AppHost.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.format.Time;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityActivityTest {

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private static ActivityController<AvailabilityActivity> start(int mode) {
        // The invite title and account filter extras are checked again when invite mode hands them
        // on to the create-event intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailabilityActivity.class)
                .putExtra(AvailabilityActivity.EXTRA_MODE, mode)
                .putExtra(AvailabilityActivity.EXTRA_INVITE_TITLE, "Lunch")
                .putExtra(AvailabilityActivity.EXTRA_FILTER_ACCOUNT, "me@example.com");
        return Robolectric.buildActivity(AvailabilityActivity.class, intent).setup();
    }

    private static List<Integer> selectedHours(AvailabilityActivity activity) {
        List<Integer> hours = new ArrayList<>();
        for (AvailabilitySlot slot : activity.getAvailabilityCollection()) {
            // Every slot must lie on the day the view shows, so the list of hours alone describes
            // the selection.
            assertEquals(dayView(activity).mFirstJulianDay, slot.day());
            hours.add(slot.hour());
        }
        return hours;
    }

    /** Formatted times hold thin and narrow no-break spaces */
    private static String plain(String text) {
        // Lets expected strings be written with ordinary spaces.
        return text.replaceAll("[\u2009\u202f]", " ");
    }

    private static List<String> drawnTexts(DayView view) {
        // The shadow canvas records each drawn text in order.
        ShadowCanvas canvas = shadowOf(AppHost.draw(view));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(plain(canvas.getDrawnTextEvent(i).text));
        }
        return texts;
    }

    private static String resultHtml(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // The result must be RESULT_OK even with nothing selected; the last check of the first
        // test expects an empty string.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return plain(shadow.getResultIntent().getStringExtra(AvailabilityActivity.EXTRA_AVAILABILITY_HTML));
    }

    @Test
    public void tapsToggleHoursAndKeepTheResultCurrent() {
        AvailabilityActivity activity = start(AvailabilityState.MODE_AVAILABILITY).get();
        DayView view = dayView(activity);

        gesture(view, "tap", 9);
        assertEquals(List.of(9), selectedHours(activity));
        assertTrue(resultHtml(activity).contains("<li>9:00 – 10:00 AM"));
        // A selected hour is drawn with a leading "+" before its range.
        assertTrue(drawnTexts(view).contains("+ 9:00 – 10:00 AM"));

        // A tap in the middle of the all-day band, then a long press at 9, leaves the selection as
        // it was.
        AppHost.gestureAt(view, "tap", view.getWidth() / 2f,
                DayView.DAY_HEADER_HEIGHT + view.mAlldayHeight / 2f);
        gesture(view, "long", 9);
        assertEquals(List.of(9), selectedHours(activity));

        gesture(view, "tap", 9);
        assertEquals(List.of(), selectedHours(activity));
        // Untapping the only hour empties both the selection and the HTML.
        assertEquals("", resultHtml(activity));
    }

    @Test
    public void doubleTapsFillTheWorkingDayClippedByEventsAndRemoveBlocks() {
        // Leaves the free hours 10 to 14 between Standup's end and Review's start.
        addEvent("Standup", todayAt(9), todayAt(10), false);
        addEvent("Review", todayAt(15), todayAt(16), false);
        AvailabilityActivity activity = start(AvailabilityState.MODE_AVAILABILITY).get();
        DayView view = dayView(activity);

        gesture(view, "double", 12);
        // The double tap at 12 fills 10 to 14 and stops at the two events.
        assertEquals(List.of(10, 11, 12, 13, 14), selectedHours(activity));

        // After the double taps at 20 and 6, hours 16 to 23 and 0 to 8 are also selected; hour 9
        // stays out, where Standup lies.
        gesture(view, "double", 20);
        gesture(view, "double", 6);
        gesture(view, "double", 9);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14,
                16, 17, 18, 19, 20, 21, 22, 23), selectedHours(activity));

        // A double tap inside a selected block removes the whole block, 10 to 14, and leaves the
        // other two.
        gesture(view, "double", 12);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 16, 17, 18, 19, 20, 21, 22, 23),
                selectedHours(activity));
        // Hours 16 to 23 end at the start of the next day, so the range reads 4:00 PM to 12:00 AM.
        assertTrue(resultHtml(activity).contains("<li>4:00 PM – 12:00 AM"));
    }

    @Test
    public void inviteTapStartsTheCreateEventScreenOnlyWithASelection() {
        AvailabilityActivity activity = start(AvailabilityState.MODE_INVITE).get();
        gesture(dayView(activity), "tap", 12);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(CalendarController.REQUEST_CREATE_EVENT, started.requestCode);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(Events.CONTENT_URI, intent.getData());
        // The new event starts at the tapped hour, today at noon.
        assertEquals(todayAt(12), intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Lunch", intent.getStringExtra(Events.TITLE));
        assertTrue(intent.getBooleanExtra("returnUpChain", false));
        assertTrue(intent.getBooleanExtra("minimizedForm", false));
        assertEquals("me@example.com", intent.getStringExtra("filter_account_name"));

        // Untapping the hour before a redraw cleared it leaves nothing to invite to.
        gesture(dayView(activity), "tap", 12);
        // The second tap deselects hour 12, so no further activity is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void selectedHoursSurviveRecreation() {
        ActivityController<AvailabilityActivity> controller = start(AvailabilityState.MODE_AVAILABILITY);
        gesture(dayView(controller.get()), "tap", 9);
        gesture(dayView(controller.get()), "tap", 11);

        // The state goes through a Parcel, as when the system recreates the activity.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back with the class loader copies it as
        // the system would, instead of reusing the same objects.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AvailabilityActivity again = Robolectric.buildActivity(AvailabilityActivity.class,
                controller.get().getIntent()).setup(parcel.readBundle(getClass().getClassLoader())).get();

        // Hours 9 and 11 come back, and the result is rebuilt from them.
        assertEquals(List.of(9, 11), selectedHours(again));
        assertTrue(resultHtml(again).contains("11:00 AM – 12:00 PM"));
    }

    @Test
    public void theDayViewLoadsTodaysEventsThroughTheQueryService() {
        addEvent("Standup", todayAt(10), todayAt(11), false);
        addEvent("Holiday", todayAt(0) - new Time().gmtoff * 1000, todayAt(24), true);
        // Tomorrow at hour 34 lies outside today, so only Standup and Holiday load.
        addEvent("Tomorrow", todayAt(34), todayAt(35), false);
        DayView view = dayView(start(AvailabilityState.MODE_AVAILABILITY).get());

        assertEquals(2, view.mEvents.size());
        // The all-day event may come first, so the timed one is picked by its flag.
        Event standup = view.mEvents.get(view.mEvents.get(0).allDay ? 1 : 0);
        assertEquals("Standup", standup.title);
        // Each hour takes mCellHeight + 1 pixels, so 10:00 lies at 10 × (mCellHeight + 1).
        assertEquals(10 * (view.mCellHeight + 1), standup.top, 0.01f);
        assertEquals(11 * (view.mCellHeight + 1), standup.bottom, 0.01f);
        // Timed hours begin below the day header and the all-day band.
        assertEquals(DayView.DAY_HEADER_HEIGHT + view.mAlldayHeight, view.mFirstCell);
    }

    @Test
    public void theDayViewDrawsTheTimeLineAndUnderlinesToday() {
        DayView view = dayView(start(AvailabilityState.MODE_AVAILABILITY).get());
        ShadowCanvas canvas = shadowOf(AppHost.draw(view));

        // The only circle drawn is the marker on the current-time line.
        assertEquals(1, canvas.getCirclePaintHistoryCount());
        Time now = new Time();
        now.setToNow();
        // Minutes since midnight scaled to pixels. The tolerance is one minute's height plus 2
        // pixels.
        float nowY = (now.hour * 60 + now.minute) * (view.mCellHeight + 1) / 60f;
        assertEquals(nowY, canvas.getDrawnCircle(0).centerY, view.mCellHeight / 60f + 2);
        boolean underlined = false;
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
            // Today's underline is a rectangle whose bottom lies at the header height minus its
            // top margin.
            underlined |= canvas.getDrawnRect(i).rect.bottom
                    == DayView.DAY_HEADER_HEIGHT - DayView.DAY_HEADER_TOP_MARGIN;
        }
        assertTrue(underlined);
    }

    @Test
    public void formatterMergesConsecutiveHoursUnderEachDaysHeading() {
        AvailabilityCollection collection = new AvailabilityCollection();
        int day = Time.getJulianDay(todayAt(0), new Time().gmtoff);
        // Adds all of tomorrow, then today's ranges out of order, to check that they are sorted.
        collection.selectTimeRange(day + 1, 0, 24);
        collection.selectTimeRange(day, 14, 15);
        collection.selectTimeRange(day, 9, 12);
        String html = plain(new AvailabilityFormatter(RuntimeEnvironment.getApplication(),
                collection).toString(java.util.TimeZone.getDefault().getID()));

        // Splitting on the day headings gives the text before the first heading plus one part per
        // day, so two days make 3 parts.
        String[] days = html.split("<strong");
        assertEquals(3, days.length);
        assertTrue(days[1].contains("<li>9:00 AM – 12:00 PM") && days[1].contains("<li>2:00 – 3:00 PM"));
        // Nine to twelve and two to three are not adjacent, so today keeps two list items.
        assertEquals(2, days[1].split("<li>").length - 1);
        // A full day reads 12:00 AM to 11:59 PM, as one range in one list.
        assertTrue(days[2].contains("<li>12:00 AM – 11:59 PM"));
        assertFalse(days[2].contains("</ul><ul"));
    }
}
