/*
 * Combines several values into one hash.
 */
package com.jalvidor.utils;

import java.util.Arrays;

/**
 * Helpers for building hash values out of several fields.
 */
public final class Objects {

    private Objects() {
    }

    /**
     * One hash over all the values; null values are allowed.
     */
    public static int hashCode(Object... values) {
        // The result depends on the order of the values, so hashCode(a, b) generally differs from
        // hashCode(b, a); a null counts as 0.
        return Arrays.hashCode(values);
    }
}
