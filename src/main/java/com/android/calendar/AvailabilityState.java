/*
 * The three mode values, plus the accessors a host uses to expose its selection collection and
 * current mode.
 */
package com.android.calendar;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AvailabilityState {

    int MODE_UNKNOWN = 0;
    int MODE_AVAILABILITY = 1;
    int MODE_INVITE = 2;

    /**
     * Lets lint flag ints outside the three modes; source retention means nothing is checked at
     * runtime.
     */
    @IntDef({ MODE_UNKNOWN, MODE_AVAILABILITY, MODE_INVITE })
    @Retention(RetentionPolicy.SOURCE)
    @interface AvailabilityMode {}

    AvailabilityCollection getAvailabilityCollection();

    int getAvailabilityMode();
}
