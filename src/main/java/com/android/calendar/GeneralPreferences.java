/*
 * Fills in missing settings from the preferences XML.
 */
package com.android.calendar;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalvidor.calendar.R;

/**
 * The app's settings, with their defaults in R.xml.general_preferences.
 */
public final class GeneralPreferences {

    private GeneralPreferences() {
    }

    /**
     * Stores the default of each setting that has no value yet.
     */
    public static void setDefaultValues(Context context) {
        // With readAgain false, the XML is applied only the first time this is ever called; values
        // the user has set are never overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.general_preferences, false);
    }
}
