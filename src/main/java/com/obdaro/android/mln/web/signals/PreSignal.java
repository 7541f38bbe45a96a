/*
 * Parses a URL loaded by a web page into a signal name and decoded parameters. parse first treats
 * any URL containing the MLN URI prefix as a navigate signal. Otherwise only mlnsignal URLs get a
 * name, which is their host in lower case. Every failing path gives a null name and no parameters,
 * which isMLNSignal reports as no signal. getUri then reads the uri parameter for both kinds of
 * navigate signal.
 */
package com.obdaro.android.mln.web.signals;

import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A link loaded by a web page, read as far as needed to tell whether it is an MLN signal (a call
 * from the page to the app) and which one. Signal links have the form
 * {@code mlnsignal://<name>?<key>=<value>&...} with URL-encoded values; the name is one of
 * {@link #OPEN} ({@code type}, {@code index}, {@code url}, {@code uri}: see {@link OpenSignal}),
 * {@link #NAVIGATE} ({@code uri}: an MLN URI), {@link #EVENT} ({@code category}, {@code action},
 * {@code label}), {@link #HEIGHT} ({@code value}: the content height in dip) or {@link #READY}. A plain link
 * to an MLN URI ({@code ...#MLNJUMP/...}) is read as a navigation signal to that URI.
 */
public final class PreSignal {
    public static final String SCHEME = "mlnsignal";

    public static final String OPEN = "open";
    public static final String NAVIGATE = "navigate";
    public static final String EVENT = "event";
    public static final String HEIGHT = "height";
    public static final String READY = "ready";

    public static final String URI_KEY = "uri";

    private final String name;
    private final Map<String, String> parameters;

    private PreSignal(String name, Map<String, String> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    /** Never throws: a null, malformed or non-signal url gives a PreSignal that is no MLN signal. */
    public static PreSignal parse(String url) {
        if (Strings.isNullOrEmpty(url)) {
            return new PreSignal(null, ImmutableMap.<String, String>of());
        }
        // The prefix check runs before the scheme is read, so the prefix anywhere in a link, even
        // inside an mlnsignal query, makes it a navigate signal. The uri is everything from the
        // prefix's first occurrence to the end.
        final int jump = url.indexOf(MlnUris.getUriPrefix());
        if (jump >= 0) {
            return new PreSignal(NAVIGATE, ImmutableMap.of(URI_KEY, url.substring(jump)));
        }
        try {
            final URI uri = URI.create(url);
            if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
                return new PreSignal(null, ImmutableMap.<String, String>of());
            }
            // getHost is null for names that are not valid host names, while the authority still
            // holds the name, so the authority is the fallback. A URL with neither gives the empty
            // name, which still counts as a signal.
            final String host = uri.getHost() != null ? uri.getHost() : uri.getAuthority();
            return new PreSignal(Strings.nullToEmpty(host).toLowerCase(Locale.US), parseQuery(uri.getRawQuery()));
        } catch (IllegalArgumentException e) {
            return new PreSignal(null, ImmutableMap.<String, String>of());
        }
    }

    /**
     * Splits the raw query on & and keeps insertion order. A key without = gets the empty value,
     * and a repeated key keeps its first position but its last value; e.g. a=1&&b&a=2 gives {a=2,
     * b=}.
     */
    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> result = new LinkedHashMap<>();
        if (Strings.isNullOrEmpty(rawQuery)) {
            return result;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int eq = pair.indexOf('=');
            // Keys and values are decoded only after splitting, so an encoded %26 or %3D inside a
            // value cannot split it.
            final String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            final String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.put(key, value);
        }
        return result;
    }

    /**
     * URLDecoder also turns + into a space. A malformed escape such as a trailing % makes it
     * throw, and then the raw text is kept.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public boolean isMLNSignal() {
        return name != null;
    }

    /** The signal name (lower case), or null when this is no MLN signal. */
    public String getName() {
        return name;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /** The MLN URI in the {@value #URI_KEY} parameter; absent when missing or unreadable. */
    public Optional<MlnUri> getUri() {
        // Both the prefix form and the explicit navigate signal store the URI under this key.
        return MlnUris.tryParseUri(parameters.get(URI_KEY));
    }
}
