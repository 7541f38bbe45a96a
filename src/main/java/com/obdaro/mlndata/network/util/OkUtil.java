/*
 * Holds the two Gson instances the network layer shares and Rx transformers that turn OkHttp
 * responses into parsed objects. GSON honors only @Expose fields and backs gson() and
 * responseAsType. PLAIN binds every field and is used only by mapJsonFromString.
 */
package com.obdaro.mlndata.network.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;

import okhttp3.Response;
import rx.Observable;
import rx.functions.Func1;

/**
 * Gson and body parsing for {@link com.obdaro.mlndata.network.OkNetwork} responses. The shared Gson
 * reads and writes only fields marked {@code @Expose}.
 */
public final class OkUtil {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final Gson PLAIN = new Gson();

    private OkUtil() {
    }

    public static Gson gson() {
        return GSON;
    }

    public static <T> Observable.Transformer<Response, T> responseAsType(Class<T> type) {
        return responseAsType(GSON, type);
    }

    /** Parses each response's JSON body into {@code type}, closing the response; a body that does not parse is an error. */
    public static <T> Observable.Transformer<Response, T> responseAsType(Gson gson, Class<T> type) {
        // Each response is read as a character stream and closed in finally. An empty body makes
        // Gson return null, which is turned into a JsonParseException so the stream errors instead
        // of emitting null. Malformed JSON throws from fromJson and errors the stream the same
        // way.
        return responses -> responses.map(response -> {
            try (Reader body = response.body().charStream()) {
                T result = gson.fromJson(body, type);
                if (result == null) {
                    throw new JsonParseException("empty body from " + response.request().url());
                }
                return result;
            } catch (IOException e) {
                throw new RuntimeException(e);
            } finally {
                response.close();
            }
        });
    }

    /** A converter from a JSON string to {@code type}; it yields null for a value that does not parse. */
    public static <T> Func1<String, T> mapJsonFromString(Class<T> type) {
        return json -> {
            try {
                // Any RuntimeException, including a syntax error for malformed text, becomes null.
                // A null or empty input string also makes Gson return null, so callers must handle
                // null results.
                return PLAIN.fromJson(json, type);
            } catch (RuntimeException e) {
                return null;
            }
        };
    }
}
