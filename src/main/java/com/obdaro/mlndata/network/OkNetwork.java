/*
 * Wraps blocking OkHttpClient calls as Rx Observables that emit a single Response. execute runs
 * the call on the subscribing thread, ties cancel to unsubscribe and turns a non-2xx status into
 * an IOException. Successful responses are handed downstream unclosed, so the transformers or the
 * caller must close them. getUrl builds a GET request only at subscription.
 */
package com.obdaro.mlndata.network;

import java.io.IOException;
import java.io.Reader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * The app's HTTP access: each call is a cold Observable that runs one request when subscribed and
 * cancels it on unsubscribe. A response whose status is not 2xx is an error.
 */
public class OkNetwork {

    /** The body as a string; the response is closed. */
    public static final Observable.Transformer<Response, String> AS_STRING =
            responses -> responses.map(response -> {
                try {
                    // string() consumes the body; close in finally releases the connection even
                    // when reading fails.
                    return response.body().string();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } finally {
                    response.close();
                }
            });

    /** The body as a character stream, which the caller closes. */
    public static final Observable.Transformer<Response, Reader> AS_READER =
            responses -> responses.map(response -> response.body().charStream());

    private final OkHttpClient client;

    public OkNetwork(OkHttpClient client) {
        this.client = client;
    }

    public Observable<Response> getUrl(String url) {
        // Because the builder runs inside defer, a malformed url throws at subscribe time and
        // arrives as onError rather than escaping getUrl.
        return Observable.defer(() -> execute(new Request.Builder().url(url).build()));
    }

    public Observable<Response> execute(Request request) {
        return Observable.unsafeCreate(subscriber -> {
            Call call = client.newCall(request);
            // Registered before execute, so unsubscribing while the call blocks cancels it and
            // makes execute throw. That error is then dropped by the isUnsubscribed check below.
            subscriber.add(Subscriptions.create(call::cancel));
            try {
                Response response = call.execute();
                // The failed response is closed here because it never reaches a subscriber. The
                // thrown IOException is caught below and delivered as onError.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + request.url());
                }
                // A subscriber that left while the request ran gets nothing, and the response is
                // closed so its connection is not held.
                if (subscriber.isUnsubscribed()) {
                    response.close();
                    return;
                }
                subscriber.onNext(response);
                subscriber.onCompleted();
            } catch (Throwable t) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(t);
                }
            }
        });
    }
}
