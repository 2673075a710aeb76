package com.android.calendar;

import android.app.Application;

import com.jalvidor.ringlogger.RingLogger;
import com.jalvidor.utils.LogTag;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class CalendarApplication extends Application {

    private static final String LOG_TAG = "BoxerCal";
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting and the RingLogger are only set up when not running as a wrapped app.
        if (!com.jalvidor.utils.Utils.isWrappedApp()) {
            Fabric.with(this, new Crashlytics());
            RingLogger.init(getApplicationContext());
        }
        // The log tag is set on every start, whether wrapped or not.
        LogTag.setLogTag(LOG_TAG);

        // Preference defaults are set before extensions load and before the update check.
        GeneralPreferences.setDefaultValues(this);
        // Initialize the extensions from the app assets.
        ExtensionsFactory.init(getAssets());
        Utils.checkForUpdate(this);
    }
}
