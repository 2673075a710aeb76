/*
 * Holds static helpers; the update check and the version string both read the app's PackageInfo
 * through getPackageInfo.
 */
package com.android.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;

import com.jalvidor.calendar.R;
import com.jalvidor.distribution.DistributionService;

/**
 * Calendar helpers shared by the views.
 */
public final class Utils {

    private Utils() {
    }

    public static boolean isTablet(Context context) {
        // The value comes from resources, so it follows the configuration qualifiers of the
        // current device.
        return context.getResources().getBoolean(R.bool.tablet_config);
    }

    /**
     * Formats the range in the device's time zone; flags are those of DateUtils.
     */
    public static String formatDateRange(Context context, long startMillis, long endMillis,
            int flags) {
        return DateUtils.formatDateRange(context, startMillis, endMillis, flags);
    }

    /**
     * Asks the distribution service for a newer version of the app, and opens it if one is
     * offered.
     */
    public static void checkForUpdate(Context context) {
        // A null result means no update is offered.
        Uri update = DistributionService.findUpdate(context, getPackageInfo(context).versionName);
        if (update != null) {
            // NEW_TASK is needed because the context may not be an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, update)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * @return the app's version and the device's, as sent with the logs
     */
    public static String getDetailedVersionInfo(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives "package versionName (versionCode), Android release (API level), manufacturer
        // model".
        return context.getPackageName() + " " + info.versionName + " (" + info.versionCode
                + "), Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                + Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetch only the basic package fields, which include the version name and
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
