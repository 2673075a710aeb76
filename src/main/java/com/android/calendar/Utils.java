package com.android.calendar;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalvidor.calendar.R;

/**
 * Calendar helpers shared by the views.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.tablet_config);
    }

    /**
     * Formats the range in the device's time zone; flags are those of DateUtils.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        return DateUtils.formatDateRange(context, startMillis, endMillis, flags);
    }
}
