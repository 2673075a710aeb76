/*
 * Robolectric tests of the date picker on the availability screen. Title clicks and swipes switch
 * it between a one-week row and a month view. The day view must stay at the picker's bottom edge
 * after every change, and months of four, five or six rows change its height. A date picked in the
 * month view carries over to the week row, and cells show today, the selection and event dots.
 * AppHost's describe renders a cell as its day number followed by one "*" per dot, "(selected)" or
 * "(today)". The last test checks CalendarHelper's date ranges directly.
 */
package com.android.calendar;

import static com.android.calendar.AppHost.caretPointsUp;
import static com.android.calendar.AppHost.describe;
import static com.android.calendar.AppHost.gridOnView;
import static com.android.calendar.AppHost.idle;
import static com.android.calendar.AppHost.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.jalvidor.calendar.R;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CaldroidView;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    private AvailabilityActivity mActivity;
    private BToolbar mToolbar;
    private CaldroidView mPicker;

    @Before
    public void setUp() {
        AppHost.prepare();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(AvailabilityActivity.class).setup().get();
        // Each step that animates or loads is followed by idle(1000) before its outcome is read.
        idle(1000);
        mToolbar = (BToolbar) mActivity.findViewById(R.id.tool_bar);
        mPicker = (CaldroidView) mActivity.findViewById(R.id.date_picker);
    }

    private boolean monthViewOpen() {
        return mActivity.findViewById(R.id.months_pager_container).getVisibility() == View.VISIBLE;
    }

    /** The day view sits at the picker's bottom edge */
    private void assertDayViewBelowPicker() {
        // The picker's bottom is in window coordinates, so the content's top is taken off it to
        // compare it with the switcher's top inside the content.
        int[] content = new int[2];
        mActivity.findViewById(android.R.id.content).getLocationInWindow(content);
        assertEquals((int) mPicker.getCurrentBottomPosition() - content[1],
                mActivity.findViewById(R.id.day_view_switcher).getTop());
    }

    @Test
    public void titleClicksAndSwipesOpenAndCloseThePicker() {
        start();
        assertEquals(mToolbar, mActivity.findViewById(R.id.tool_bar));
        assertTrue(mActivity.getSupportActionBar() != null);
        assertTrue(mToolbar.mDatePickerToggleImage.getDrawable() instanceof BitmapDrawable);
        assertDayViewBelowPicker();
        // The week row's bottom, to compare with after the month view closes again.
        int weekBottom = (int) mPicker.getCurrentBottomPosition();

        mActivity.findViewById(R.id.title_layout).performClick();
        idle(1000);
        assertTrue(monthViewOpen());
        assertTrue(caretPointsUp(mToolbar));
        // The open month view is taller than the week row.
        assertTrue(mPicker.getCurrentBottomPosition() > weekBottom);
        assertDayViewBelowPicker();

        // Swipes against the caret's direction do nothing.
        swipe(mToolbar, 1);
        swipe(mPicker.getMonthsViewPager(), 1);
        assertTrue(monthViewOpen());

        swipe(mToolbar, -1);
        assertFalse(monthViewOpen());
        assertFalse(caretPointsUp(mToolbar));
        // Closing returns the picker to exactly the week row's height.
        assertEquals(weekBottom, (int) mPicker.getCurrentBottomPosition());
        assertDayViewBelowPicker();

        // From the week row, -1 does nothing and 1 on the week pager opens the month view.
        swipe(mPicker.getWeeksViewPager(), -1);
        assertFalse(monthViewOpen());
        swipe(mPicker.getWeeksViewPager(), 1);
        assertTrue(monthViewOpen());
        assertTrue(caretPointsUp(mToolbar));
        swipe(mPicker.getMonthsViewPager(), -1);
        assertFalse(monthViewOpen());
    }

    @Test
    public void aTitleClickDuringTheOpeningEndsItOnceAndClosesThePicker() {
        start();
        // An array, so the lambda can change the count.
        int[] ends = {0};
        // The proxy counts onViewAnimationEnd calls and forwards every call to the activity.
        // method.invoke on mActivity needs the activity itself to implement CaldroidListener.
        mPicker.setCallback((CaldroidListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CaldroidListener.class}, (proxy, method, args) -> {
                    ends[0] += method.getName().equals("onViewAnimationEnd") ? 1 : 0;
                    return method.invoke(mActivity, args);
                }));
        mActivity.findViewById(R.id.title_layout).performClick();
        mActivity.findViewById(R.id.title_layout).performClick();
        idle(1000);
        // Two ends: one for the interrupted opening and one for the closing.
        assertEquals(2, ends[0]);
        assertFalse(monthViewOpen());
        assertFalse(caretPointsUp(mToolbar));
        assertDayViewBelowPicker();
    }

    @Test
    public void theWeekdayNamesLieInsideThePickersClip() {
        start();
        View weekdays = mPicker.getWeekdayGridView();
        assertTrue(mPicker.getClipBounds().contains(weekdays.getLeft(), weekdays.getTop(),
                weekdays.getRight(), weekdays.getBottom()));
    }

    @Test
    public void aDatePickedInTheMonthViewIsSelectedOnTheWeekRowOnceThePickerCloses() {
        start();
        mActivity.findViewById(R.id.title_layout).performClick();
        idle(1000);
        ViewPager months = mPicker.getMonthsViewPager();
        // Moves two months ahead without smooth scrolling.
        months.setCurrentItem(months.getCurrentItem() + 2, false);
        idle(1000);
        GridView grid = gridOnView(mPicker);
        // Month grids start on or before the 1st, and earlier cells hold late days of the previous
        // month, so the first "1" is the 1st of the shown month.
        int first = firstCellOf(grid, "1");
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(first), first, first);
        idle(1000);
        swipe(mToolbar, -1);
        assertFalse(monthViewOpen());
        grid = gridOnView(mPicker);
        // Once closed, the week row shows the picked 1st's week, and that cell is selected.
        assertEquals("1(selected)", describe((DateTextView) grid.getChildAt(firstCellOf(grid, "1")))
                .replaceAll("[\\[\\]]", ""));
    }

    private static int firstCellOf(GridView grid, String day) {
        int i = 0;
        // Scans from the first child; callers pass a day that is on the grid.
        while (!((DateTextView) grid.getChildAt(i)).getText().toString().equals(day)) {
            i++;
        }
        return i;
    }

    @Test
    public void monthsOfFourFiveAndSixRowsChangeThePickersHeight() {
        start();
        mActivity.findViewById(R.id.title_layout).performClick();
        idle(1000);
        ViewPager months = mPicker.getMonthsViewPager();
        DateTime today = DateTime.today(TimeZone.getDefault());
        // Counting from the open page as today's month, February 2026 is (2026 - year) × 12 + 2 -
        // month pages away; from June 2025 that is 8.
        int february2026 = months.getCurrentItem() + (2026 - today.getYear()) * 12 + 2 - today.getMonth();
        int rowHeight = mPicker.getMonthsViewPager().getRowHeight();

        // February 2026 starts on a Sunday and has 28 days (4 rows), August 2026 starts on a
        // Saturday (6 rows), and March 2026 starts on a Sunday with 31 days (5 rows). The order
        // checks both growing and shrinking.
        int[] rows = {4, 6, 4, 5};
        int[] pages = {february2026, february2026 + 6, february2026, february2026 + 1};
        int bottom = 0;
        for (int i = 0; i < pages.length; i++) {
            months.setCurrentItem(pages[i], false);
            idle(1000);
            assertEquals(rows[i], mPicker.getMonthsViewPager().getTotalRows());
            assertEquals(7 * rows[i], gridOnView(mPicker).getChildCount());
            if (i > 0) {
                // The picker's bottom moves by the change in row count times the row height.
                assertEquals((rows[i] - rows[i - 1]) * rowHeight,
                        (int) mPicker.getCurrentBottomPosition() - bottom);
            }
            bottom = (int) mPicker.getCurrentBottomPosition();
            assertDayViewBelowPicker();
        }
        // Weeks start on Sunday.
        assertEquals("Sun", mPicker.getWeekdayGridView().getAdapter().getItem(0));
        // Cell 34 of March 2026, whose grid starts on Sunday March 1, is April 4, the grid's last
        // cell.
        assertEquals("[4]", describe((DateTextView) gridOnView(mPicker).getChildAt(34)));
    }

    @Test
    public void aTappedDateIsSelectedAndShownAndDatesWithEventsHaveDots() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        List<DateTime> week = CalendarHelper.getWeekForDay(today.getYear(), today.getMonth(),
                today.getDay(), 1);
        // Picks a day of this week other than today: Sunday, or Monday when today is Sunday.
        int other = week.get(0).isSameDayAs(today) ? 1 : 0;
        // That day's midnight, 24 hours times its distance in days from today.
        long otherMidnight = AppHost.todayAt(24 * today.numDaysFrom(week.get(other)));
        for (int i = 0; i < 2; i++) {
            // Two events from 1 AM to 2 AM give that day two dots.
            AppHost.addEvent("Event " + i, otherMidnight + 3600000, otherMidnight + 7200000, false);
        }
        start();
        GridView grid = gridOnView(mPicker);
        // Two events are shown as two dots.
        assertEquals(week.get(other).getDay() + "**", describe((DateTextView) grid.getChildAt(other)));
        assertTrue(describe((DateTextView) grid.getChildAt(week.indexOf(today))).endsWith("(today)"));

        grid.performItemClick(grid.getChildAt(other), other, other);
        idle(1000);
        assertEquals(week.get(other).getDay() + "(selected)",
                describe((DateTextView) grid.getChildAt(other)));
        DayView dayView = AppHost.dayView(mActivity);
        // The day view moves to the picked day, numbered as modified Julian day + 2400001, the
        // same shift DatePagerAdapter uses.
        assertEquals(week.get(other).getModifiedJulianDayNumber() + 2400001, dayView.mFirstJulianDay);
        assertEquals(2, dayView.mEvents.size());
        String title = mToolbar.mActionBarTitleTextView.getText().toString();
        // The toolbar title ends with the picked day of the month.
        assertTrue(title, title.endsWith(" " + week.get(other).getDay()));
    }

    @Test
    public void cellsDrawTodaysRingTheSelectedDiscAndUpToThreeDots() {
        start();
        DateTextView cell = (DateTextView) gridOnView(mPicker).getChildAt(0);
        // Clears today and selection, so the cell shows its dots.
        cell.setIsToday(false);
        cell.setIsSelected(false);
        String day = cell.getText().toString();
        // Five events still draw only three dots.
        int[] events = {0, 1, 2, 5};
        String[] dots = {"", "*", "**", "***"};
        for (int i = 0; i < events.length; i++) {
            cell.setTotalEvents(events[i]);
            assertEquals(day + dots[i], describe(cell).replaceAll("[\\[\\]]", ""));
        }
        cell.setIsSelected(true);
        // A selected cell shows no dots, and today's marker replaces the selected one.
        assertEquals(day + "(selected)", describe(cell).replaceAll("[\\[\\]]", ""));
        cell.setIsToday(true);
        assertEquals(day + "(today)", describe(cell).replaceAll("[\\[\\]]", ""));
    }

    @Test
    public void weeksRunAcrossMonthAndYearEndsFromAnyFirstDay() {
        // December 31, 2026 is a Thursday, so its Sunday week runs from Dec 27 to Jan 2. January
        // 1, 2027 is a Friday: from Monday it runs Dec 28 to Jan 3, and from Saturday it runs Dec
        // 26 to Jan 1.
        assertEquals(List.of(DateTime.forDateOnly(2026, 12, 27), DateTime.forDateOnly(2027, 1, 2)),
                ends(CalendarHelper.getWeekForDay(2026, 12, 31, 1)));
        assertEquals(List.of(DateTime.forDateOnly(2026, 12, 28), DateTime.forDateOnly(2027, 1, 3)),
                ends(CalendarHelper.getWeekForDay(2027, 1, 1, 2)));
        assertEquals(List.of(DateTime.forDateOnly(2026, 12, 26), DateTime.forDateOnly(2027, 1, 1)),
                ends(CalendarHelper.getWeekForDay(2027, 1, 1, 7)));

        // December 2026 from Sunday takes five weeks, Nov 29 to Jan 2.
        assertEquals(List.of(DateTime.forDateOnly(2026, 11, 29), DateTime.forDateOnly(2027, 1, 2)),
                ends(CalendarHelper.getFullWeeks(12, 2026, 1, false)));
        // February 2026 from Sunday fits exactly four weeks.
        assertEquals(28, CalendarHelper.getFullWeeks(2, 2026, 1, false).size());
        // Starting weeks on Monday pushes February 2026 to five weeks.
        assertEquals(List.of(DateTime.forDateOnly(2026, 1, 26), DateTime.forDateOnly(2026, 3, 1)),
                ends(CalendarHelper.getFullWeeks(2, 2026, 2, false)));
        // Six weeks from Sunday, February 1, run 42 days to March 14.
        assertEquals(List.of(DateTime.forDateOnly(2026, 2, 1), DateTime.forDateOnly(2026, 3, 14)),
                ends(CalendarHelper.getFullWeeks(2, 2026, 1, true)));
    }

    private static List<DateTime> ends(List<DateTime> dates) {
        // Every result must be whole weeks.
        assertEquals(0, dates.size() % 7);
        return List.of(dates.get(0), dates.get(dates.size() - 1));
    }
}
