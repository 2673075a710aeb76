/*
 * Wraps a private shared-preferences file holding the provider's flag for which database to use.
 * Each getPreferences call builds a new wrapper, but Android hands out the same SharedPreferences
 * for the same name, so all wrappers see one state.
 */
package com.android.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar provider's own settings, in their shared preferences.
 */
public final class ProviderPreferences {

    private static final String PREFERENCES_NAME = "provider_preferences";
    private static final String USE_BOXER_DATABASE = "use_boxer_database";

    private final SharedPreferences mPreferences;

    private ProviderPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ProviderPreferences getPreferences(Context context) {
        // Each call makes a new wrapper.
        return new ProviderPreferences(context);
    }

    public boolean shouldUseBoxerDatabase() {
        return mPreferences.getBoolean(USE_BOXER_DATABASE, false);
    }

    public void setUseBoxerDatabase(boolean useBoxerDatabase) {
        // apply is visible in memory at once and is written to disk later.
        mPreferences.edit().putBoolean(USE_BOXER_DATABASE, useBoxerDatabase).apply();
    }
}
