/*
 * Offers lenient string tests for setting values: parsing falls back to a default instead of
 * throwing, and truth means any nonzero integer.
 */
package com.obdaro.mlndata.content.util;

/**
 * String tests used on settings and feed values, which arrive as strings.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True when {@code value} is an integer other than 0; null, blank or non-numeric give false. */
    public static boolean testIntegerTruth(String value) {
        // Uses 0 as the default, so an unreadable value and 0 both give false, while " 2 " and -1
        // give true.
        return parseIntFromSettingString(value, 0) != 0;
    }

    /** True for null, empty or whitespace-only strings. */
    public static boolean isBlankOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The integer in {@code value}, or {@code defaultValue} when it is null or not an integer. */
    public static int parseIntFromSettingString(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse; a value out of int range throws and gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
