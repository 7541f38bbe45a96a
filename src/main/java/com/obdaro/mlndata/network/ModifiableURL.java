/*
 * Holds a URL string that callers edit in place by swapping placeholder text, then read back with
 * toString. parse only checks that a scheme and a host are present, and later replacements are not
 * rechecked.
 */
package com.obdaro.mlndata.network;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A URL whose placeholder values can be filled in one at a time.
 */
public class ModifiableURL {

    private String url;

    private ModifiableURL(String url) {
        this.url = url;
    }

    /** The URL, or null when {@code url} is not one. */
    public static ModifiableURL parse(String url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = new URI(url);
            // A relative reference, or a URI with a scheme but no authority, has no host and is
            // refused.
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
        } catch (URISyntaxException e) {
            return null;
        }
        return new ModifiableURL(url);
    }

    /** Replaces the first occurrence of {@code placeholder} with {@code value}. */
    public void replaceFirstMatchingValue(String placeholder, String value) {
        int at = url.indexOf(placeholder);
        if (at >= 0) {
            // A value that itself contains the placeholder is not rescanned by this call, so
            // calling it again replaces the next occurrence, which may be inside that value.
            url = url.substring(0, at) + value + url.substring(at + placeholder.length());
        }
    }

    @Override
    public String toString() {
        return url;
    }
}
