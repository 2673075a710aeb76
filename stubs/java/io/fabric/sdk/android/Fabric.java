/*
 * Stand-in for Fabric, the crash reporting SDK, which no registry serves. It only keeps the kits
 * it is started with; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric sInstance;

    private Fabric() {
    }

    /**
     * Ignores context and kits, while real Fabric starts each kit.
     */
    public static Fabric with(Context context, Object... kits) {
        sInstance = new Fabric();
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }
}
