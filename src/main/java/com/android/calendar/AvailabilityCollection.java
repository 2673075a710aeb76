/*
 * Holds the picked hours as a sorted set of day-hour slots, and every change is made under the
 * collection's own lock. Iteration is guarded only while iterator() runs, so a caller copying the
 * slots must hold the lock for the whole loop.
 */
package com.android.calendar;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The selected hours, ordered by day, then hour. Callers that iterate lock the collection.
 */
public class AvailabilityCollection implements Iterable<AvailabilitySlot> {

    private final TreeSet<AvailabilitySlot> mSlots = new TreeSet<>();

    public synchronized void toggleSelectionAtTime(int day, int hour) {
        AvailabilitySlot slot = new AvailabilitySlot(day, hour);
        // remove returns false only when the slot was absent, so one call either deselects or
        // selects.
        if (!mSlots.remove(slot)) {
            mSlots.add(slot);
        }
    }

    public synchronized boolean isTimeSelected(int day, int hour) {
        return mSlots.contains(new AvailabilitySlot(day, hour));
    }

    /**
     * Removes the run of consecutive selected hours of that day that holds the given hour.
     */
    public synchronized void deselectBlockWithTime(int day, int hour) {
        if (isTimeSelected(day, hour)) {
            // Walks down, then up from the hour, for as long as removals succeed. With 9, 10, 11
            // and 13 selected, a call at 10 removes 10, 9 and 11 and keeps 13.
            for (int h = hour; mSlots.remove(new AvailabilitySlot(day, h)); h--) {
            }
            for (int h = hour + 1; mSlots.remove(new AvailabilitySlot(day, h)); h++) {
            }
        }
    }

    /**
     * Selects the hours from startHour up to, not including, endHour.
     */
    public synchronized void selectTimeRange(int day, int startHour, int endHour) {
        // An endHour at or below startHour selects nothing; hours already selected stay selected
        // once.
        for (int hour = startHour; hour < endHour; hour++) {
            mSlots.add(new AvailabilitySlot(day, hour));
        }
    }

    public synchronized int size() {
        return mSlots.size();
    }

    public synchronized void clear() {
        mSlots.clear();
    }

    @NonNull
    @Override
    public synchronized Iterator<AvailabilitySlot> iterator() {
        return mSlots.iterator();
    }
}
