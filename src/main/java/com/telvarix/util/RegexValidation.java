/*
 * Both public checks share matches, which compiles the pattern afresh on every call and requires
 * the whole text to match, so \d+ accepts 123 but rejects 12a.
 */
package com.telvarix.util;

import java.util.regex.Pattern;

/**
 * Whole-text checks against a pattern the caller gives.
 */
public class RegexValidation {

    public static boolean validateEmail(String pattern, String text) {
        return matches(pattern, text);
    }

    public static boolean validateDigits(String pattern, String text) {
        return matches(pattern, text);
    }

    private static boolean matches(String pattern, String text) {
        return Pattern.compile(pattern).matcher(text).matches();
    }
}
