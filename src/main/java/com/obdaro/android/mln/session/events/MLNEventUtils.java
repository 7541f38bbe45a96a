/*
 * Holds a static helper for event description text; the private constructor blocks instantiation.
 */
package com.obdaro.android.mln.session.events;

/**
 * Helpers for the text that events report.
 */
public final class MLNEventUtils {

    private static final String SEPARATOR = " - ";
    private static final String UNKNOWN = "unknown";

    private MLNEventUtils() {
    }

    /** Joins the parts of a screen's description with " - "; a null part reads "unknown". */
    public static String buildDescription(String... parts) {
        // Example: buildDescription("News", null, "Local") gives "News - unknown - Local", and
        // calling it with no parts gives an empty string.
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(parts[i] == null ? UNKNOWN : parts[i]);
        }
        return builder.toString();
    }
}
