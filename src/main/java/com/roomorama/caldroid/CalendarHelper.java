/*
 * Lists the dates a picker grid shows, either the week around a day or the whole weeks that span a
 * month. Both public methods back up to the first day of the week with weekStart, then list
 * consecutive days with getDays.
 */
package com.roomorama.caldroid;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

/**
 * The dates that the grids of the date picker show. Days of the week run from 1 (Sunday) to 7
 * (Saturday).
 */
public final class CalendarHelper {

    private CalendarHelper() {
    }

    /**
     * @return the seven dates of the week that holds the day, from startDayOfWeek
     */
    public static ArrayList<DateTime> getWeekForDay(int year, int month, int day,
            int startDayOfWeek) {
        return getDays(weekStart(DateTime.forDateOnly(year, month, day), startDayOfWeek), 7);
    }

    /**
     * @return the dates of the whole weeks that hold the month, from startDayOfWeek; six weeks
     * when sixWeeks is set
     */
    public static ArrayList<DateTime> getFullWeeks(int month, int year, int startDayOfWeek,
            boolean sixWeeks) {
        DateTime first = DateTime.forDateOnly(year, month, 1);
        DateTime start = weekStart(first, startDayOfWeek);
        int days = start.numDaysFrom(first.getEndOfMonth()) + 1;
        // Example: February 2026 with weeks from Sunday starts on Sunday the 1st, so days is 28
        // and stays 28 after rounding up to whole weeks; sixWeeks always gives 42 days.
        return getDays(start, sixWeeks ? 42 : (days + 6) / 7 * 7);
    }

    private static DateTime weekStart(DateTime date, int startDayOfWeek) {
        // Example: a Wednesday (4) with weeks from Sunday (1) goes back (4 - 1 + 7) % 7 = 3 days.
        // A Sunday with weeks from Saturday (7) goes back (1 - 7 + 7) % 7 = 1 day. The + 7 keeps
        // the operand of % from being negative.
        return date.minusDays((date.getWeekDay() - startDayOfWeek + 7) % 7);
    }

    private static ArrayList<DateTime> getDays(DateTime start, int count) {
        ArrayList<DateTime> days = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            days.add(start.plusDays(i));
        }
        return days;
    }
}
