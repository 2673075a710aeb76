/*
 * Holds a single instance built on the application context and backed by the default shared
 * preferences, where the chosen theme is stored as the string form of its ordinal. getTheme and
 * setTheme convert between that string and Theme. The static helpers resolve attributes against
 * the theme or style of whatever context they are given and do not need the instance.
 */
package com.android.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.TypedValue;

/**
 * Reads the style attributes of the app's theme, and keeps the theme chosen for the app.
 */
public final class ThemeManager {

    public enum Theme {
        DEFAULT
    }

    /** The theme's ordinal, as the debug screen's list of themes stores it */
    private static final String PREF_THEME = "themes";
    /**
     * Created lazily and guarded by the class lock through the synchronized getInstance.
     */
    private static ThemeManager sInstance;

    private final SharedPreferences mPreferences;

    private ThemeManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the singleton never holds on to an activity.
            sInstance = new ThemeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public Theme getTheme(Context context) {
        // A missing value reads as "0", which is DEFAULT; the stored string must be the ordinal of
        // a Theme constant.
        return Theme.values()[Integer.parseInt(mPreferences.getString(PREF_THEME, "0"))];
    }

    public void setTheme(Theme theme) {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // getTheme already sees the new theme.
        mPreferences.edit().putString(PREF_THEME, String.valueOf(theme.ordinal())).apply();
    }

    /**
     * @return the boolean the context's theme gives the attribute, false when it gives none
     */
    public boolean getStyleAttribBooleanValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references to the final value, and a boolean attribute resolves
        // to nonzero data when true.
        return context.getTheme().resolveAttribute(attr, value, true) && value.data != 0;
    }

    /**
     * @return the resource, such as a style, that the context's theme gives the attribute
     */
    public static int getStyleAttribResId(Context context, int attr, int defaultResId) {
        TypedValue value = new TypedValue();
        // resourceId is 0 when the attribute resolves to an inline value rather than a resource,
        // and the default is returned in that case too.
        return context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0
                ? value.resourceId : defaultResId;
    }

    /**
     * @return the color that the style gives the attribute, or defaultColor for no style (-1)
     */
    public static int getStyleAttribColorValue(Context context, int styleId, int attr,
            int defaultColor) {
        if (styleId == -1) {
            return defaultColor;
        }
        TypedArray array = context.obtainStyledAttributes(styleId, new int[] {attr});
        // Index 0 is the single requested attribute; getColor returns defaultColor when the style
        // does not set it.
        int color = array.getColor(0, defaultColor);
        // The TypedArray is returned to the pool and must not be read after this.
        array.recycle();
        return color;
    }
}
