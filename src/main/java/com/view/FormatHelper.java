package com.view;

/**
 * Text helpers for the Persian views.
 */
public class FormatHelper {

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Turns each ASCII digit into its Persian digit; other characters stay as they are.
     */
    public static String toPersianNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                builder.append(PERSIAN_DIGITS[c - '0']);
            else
                builder.append(c);
        }
        return builder.toString();
    }
}
