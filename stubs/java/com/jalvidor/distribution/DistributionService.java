/*
 * Stand-in for the app's distribution service, which can't be had here: it never offers a newer
 * version.
 */
package com.jalvidor.distribution;

import android.content.Context;
import android.net.Uri;

public final class DistributionService {

    private DistributionService() {
    }

    /**
     * @return where to get a newer version of the app than versionName, or null when none is
     * offered
     */
    public static Uri findUpdate(Context context, String versionName) {
        return null;
    }
}
