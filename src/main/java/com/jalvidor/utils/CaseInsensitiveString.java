package com.jalvidor.utils;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Locale;

/**
 * A {@code String} wrapper that does case-insensitive searches, sorting, and other comparisons.
 * In practice, we convert the string to lower case using its locale (the default locale unless
 * one is given) and do all of our work on that string.
 */
public class CaseInsensitiveString implements Serializable, Comparable<CharSequence>, CharSequence {

    /**
     * Keep this value fixed so that instances serialized earlier can still be read back.
     */
    private static final long serialVersionUID = -2433766524294858029L;

    /**
     * The native case string.
     */
    private final String mString;

    /**
     * The locale to lowercase the string.
     */
    private final Locale mLocale;

    /**
     * Cached lowercase string so that we don't have to generate it.
     */
    private transient String mLower;

    /**
     * Construct the CaseInsensitiveString from the given {@code String}.  This will use the
     * default {@code Locale}.
     * @param string The {@code String} to wrap.
     */
    public CaseInsensitiveString(@NonNull final String string) {
        mString = string;
        mLocale = Locale.getDefault();
    }

    /**
     * Construct the CaseInsensitiveString from the given {@code String}.
     * @param string The {@code String} to wrap.
     * @param locale The locale to use when converting to lowercase.
     */
    public CaseInsensitiveString(@NonNull final String string, @NonNull final Locale locale) {
        mString = string;
        mLocale = locale;
    }

    /**
     * length, charAt and subSequence work on the original-case string, not on the lowercase form.
     */
    @Override
    public int length() {
        return mString.length();
    }

    @Override
    public char charAt(int index) {
        return mString.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return mString.subSequence(start, end);
    }

    @Override
    public int compareTo(@NonNull final CharSequence another) {
        // The argument is lowercased with this object's locale, so the result can differ from
        // another.compareTo(this) when the locales differ. For example, "ABC" against "abd"
        // compares "abc" with "abd" and gives a negative result.
        final String asString = another.toString().toLowerCase(mLocale);
        return getLower().compareTo(asString);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Only another CaseInsensitiveString of exactly this class can be equal. Locales are not
        // compared, only the lowercase forms, so "Hello" equals "HELLO".
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CaseInsensitiveString that = (CaseInsensitiveString) o;

        return getLower().equals(that.getLower());
    }

    @Override
    public int hashCode() {
        // Uses the same lowercase form as equals, so equal instances always produce the same hash.
        return getLower().hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the original casing, not the lowercase form used for comparisons.
        return mString;
    }

    /**
     * Get the cached lowercase string or generate and cache it if it has not already been done.
     * @return The lowercase version of {@code mString} in {@code mLocale}.
     */
    private String getLower() {
        // mLower is transient, so it is null after deserialization and gets rebuilt here on first
        // use.
        if (mLower == null) {
            mLower = mString.toLowerCase(mLocale);
        }
        return mLower;
    }
}
