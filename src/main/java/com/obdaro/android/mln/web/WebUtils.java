/*
 * Builds javascript: URLs that call a page function with string arguments, and escapes each
 * argument so it stays a single JavaScript string literal.
 */
package com.obdaro.android.mln.web;

/**
 * Helpers for talking to web pages shown in a WebView.
 */
public final class WebUtils {
    private WebUtils() {
    }

    /**
     * A {@code javascript:} URL that calls the page's function with the arguments as JavaScript
     * string literals, for WebView.loadUrl; e.g. {@code buildJsCall("setFontSize", "0")} gives
     * {@code javascript:setFontSize("0")}.
     */
    public static String buildJsCall(String function, String... args) {
        // The function name is appended as given; with no arguments, buildJsCall("f") gives
        // javascript:f().
        final StringBuilder sb = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote(args[i]));
        }
        return sb.append(')').toString();
    }

    /**
     * Wraps the argument in double quotes and escapes the quote, the backslash and the line
     * breaks, which would otherwise end the literal; e.g. the text a"b becomes "a\"b". A null
     * argument becomes the bare JavaScript null, not a string.
     */
    private static String quote(String arg) {
        if (arg == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder("\"");
        for (char c : arg.toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 end a line in JavaScript source just as \n does, so they are
                // escaped the same way.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
