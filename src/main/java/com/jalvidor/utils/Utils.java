/*
 * Static helpers used across the app. They check whether related packages signed with this app's
 * certificate are installed, read a system property and a platform feature, switch StrictMode on
 * or off, read a BuildConfig field by reflection, and build translation animators for views. The
 * only shared state is the cached feature flag in sIsRunningCM, which is filled on the first call
 * to isRunningCM with a non-null context. The methods are otherwise independent and need no call
 * order.
 */
package com.jalvidor.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.view.View;

import java.lang.reflect.Field;

public final class Utils {

    /**
     * Tri-state cache: it stays null until the first isRunningCM call with a context, then holds
     * that feature check's result for the rest of the process.
     */
    static Boolean sIsRunningCM = null;

    private Utils() {
    }

    public static boolean isBoxerCalInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Yields SIGNATURE_MATCH only when the named package is installed and signed with the same
        // certificates as this app. A missing package gives a different code, so this returns
        // false.
        return packageManager.checkSignatures(context.getPackageName(), "com.jalvidor.calendar") == PackageManager.SIGNATURE_MATCH;
    }

    public static boolean isBoxerConInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.checkSignatures(context.getPackageName(), "com.jalvidor.contacts") == PackageManager.SIGNATURE_MATCH;
    }

    public static boolean isWrappedApp() {
        // The property defaults to "false", and parseBoolean returns true only for "true"
        // (ignoring case), so an absent or any other value gives false.
        return Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false"));
    }

    public static void enableStrictMode(boolean enableStrictMode) {
        // Passing false installs the LAX policies, which undo any detection set earlier on this
        // thread and in the VM.
        StrictMode.setThreadPolicy(enableStrictMode
                ? new StrictMode.ThreadPolicy.Builder().detectAll().build()
                : StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(enableStrictMode
                ? new StrictMode.VmPolicy.Builder().detectAll().build()
                : StrictMode.VmPolicy.LAX);
    }

    /**
     * Function is to get the BuildConfig Value at runtime
     */
    public static Object getBuildConfigValue(Context context , String value) {
        Object returnValue = null;
        Class<?> buildConfigClass;

        try {
            // The class name is built from the runtime package name, so BuildConfig is found only
            // when it lives in that package. Any failure, such as a missing class or field, is
            // caught, and null is returned.
            buildConfigClass = Class.forName(context.getPackageName() +
                    ".BuildConfig");

            Field declaredField = buildConfigClass.getField(value);
            // get(null) reads a static field; an instance field throws here and also ends in null.
            returnValue = declaredField.get(null);
        } catch (Exception e) {
        }

        return returnValue;
    }

    public static boolean isRunningCM(Context context) {
        if (context == null) {
            return false;
        }

        if(sIsRunningCM == null) {
            sIsRunningCM = context.getPackageManager().hasSystemFeature(
                    "com.cyanogen.partner.boxer");
        }

        return sIsRunningCM;
    }

    public static enum AnimationDuration {
        /**
         * Default animation duration. Used when the requestor doesn't worry about what duration
         * to animate over.
         */
        DEFAULT(300),

        SHORT(200),

        MEDIUM(400),

        LONG(500);

        public final int time;

        private AnimationDuration(int time) {
            this.time = time;
        }
    }

    private static final String TRANSLATION_X = "translationX";   
    public static ObjectAnimator createTranslationXAnimation(View v, float newX,
            AnimationDuration duration) {
        // Delegates with the enum's millisecond value, e.g. MEDIUM passes 400.
        return createTranslationXAnimation(v, newX, duration.time);
    }

    public static ObjectAnimator createTranslationXAnimation(View v, float newX, int duration) {
        // A null view yields null instead of an animator, so callers must check the result.
        return (v == null) ? null : ObjectAnimator.ofFloat(v, TRANSLATION_X, newX).setDuration(
                duration);
    }

    private static final String TRANSLATION_Y = "translationY";   
    public static ObjectAnimator createTranslationYAnimation(View v, float newY,
            AnimationDuration duration) {
        return createTranslationYAnimation(v, newY, duration.time);
    }

    public static ObjectAnimator createTranslationYAnimation(View v, float newY, int duration) {
        return ObjectAnimator.ofFloat(v, TRANSLATION_Y, newY).setDuration(
                duration);
    }
}
