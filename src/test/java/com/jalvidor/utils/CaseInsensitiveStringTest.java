/*
 * Checks that CaseInsensitiveString compares, hashes and orders text case-insensitively under the
 * locale it was built with, keeps the original text for toString, and is not equal to a plain
 * String.
 */
package com.jalvidor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class CaseInsensitiveStringTest {

    @Test
    public void comparesIgnoringCaseInItsLocale() {
        CaseInsensitiveString hello = new CaseInsensitiveString("Hello", Locale.ENGLISH);
        CaseInsensitiveString upper = new CaseInsensitiveString("HELLO", Locale.ENGLISH);

        assertEquals(hello, upper);
        assertEquals(hello.hashCode(), upper.hashCode());
        assertEquals(0, hello.compareTo("hELLo"));
        // compareTo takes a plain String and orders case-insensitively: "ABC" sorts before "abd"
        // because c precedes d.
        assertTrue(new CaseInsensitiveString("ABC", Locale.ENGLISH).compareTo("abd") < 0);
        assertEquals("HELLO", upper.toString());
        assertNotEquals(hello, "hello");

        // Turkish lowercases the dotless capital I to a dotless i, so "TITLE" is not "title".
        Locale turkish = new Locale("tr", "TR");
        // The same letters compare differently by locale, so the locale given at construction
        // takes part in equality.
        assertNotEquals(new CaseInsensitiveString("TITLE", turkish),
                new CaseInsensitiveString("title", turkish));
        assertEquals(new CaseInsensitiveString("TITLE", Locale.ENGLISH),
                new CaseInsensitiveString("title", Locale.ENGLISH));
    }
}
