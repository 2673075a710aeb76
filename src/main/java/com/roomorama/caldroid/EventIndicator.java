package com.roomorama.caldroid;

import android.support.annotation.Nullable;

/**
 * An interface that defines actions that can be performed on visual elements that
 * deal with indicating the existence of events in the DatePicker
 */
public interface EventIndicator {
    boolean hasEvent();
    /**
     * Null is accepted as a total.
     */
    void setTotalEvents(@Nullable Integer totalEvents);
}
