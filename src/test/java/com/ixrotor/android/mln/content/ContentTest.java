/*
 * Requests never leave the process. The client's interceptor answers each one with gzipped JSON
 * and counts hits per path, and the test reads those counts to show that settings were fetched
 * exactly once per app id. The app id is taken from the first path segment and echoed into the
 * settings name, so a warden's name shows which app it was built for.
 */
package com.ixrotor.android.mln.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.obdaro.mlndata.content.warden.ContentWarden;
import com.obdaro.mlndata.network.OkNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Content hands out one warden per app id: loaded once, served from its cache after, loaded anew
 * for a new app id. The feed host is answered in-process by an OkHttp interceptor.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    /**
     * Written with single quotes for readability. gzip() swaps every ' for " before compressing,
     * so no value in it may contain an apostrophe.
     */
    private static final String CONTENT = "{'categories':[{'id':'100','name':'News','order':'1','live':'1','type':1,"
            + "'subcategories':[{'id':'101','name':'Top','order':'1','type':'article_stream','path':'feed.json',"
            + "'devices':['android'],'live':'1','image':'','description':'','itemCount':20,'enableAds':true}]}]}";

    /**
     * Keyed by encoded path. computeIfAbsent followed by incrementAndGet counts every request,
     * even if requests arrive on several threads.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        String path = request.url().encodedPath();
        hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        // Splitting on '/' gives an empty first element for the leading slash, so index 1 is the
        // first segment. For /2195/4000/android/settings.gz that segment is 2195.
        String app = path.split("/")[1];
        // Every path that does not end in settings.gz gets the category content, so only settings
        // requests decide the warden's name.
        byte[] body = path.endsWith("settings.gz")
                ? gzip("{'id':'" + app + "','name':'App " + app + "','settings':[]}")
                : gzip(CONTENT);
        // The interceptor returns without calling chain.proceed, so this built response is final
        // and no connection is made.
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, null)).build();
    }).build();

    private static String name(ContentWarden warden) {
        return warden.getSettingForKey("name").get();
    }

    /**
     * Returns 0 for a path that was never requested, so asserting 1 also proves the request
     * happened.
     */
    private int settingsHits(String app) {
        AtomicInteger n = hits.get("/" + app + "/4000/android/settings.gz");
        return n == null ? 0 : n.get();
    }

    @Test
    public void wardenIsLoadedOnceThenCachedAndReloadedForANewAppId() {
        Content content = new Content(new OkNetwork(client), ContentWarden.AppType.ANDROID);

        // single() blocks until the observable emits one warden and completes. The first load uses
        // app id 2195 before any setAppId call.
        ContentWarden first = content.getWardenObservable().toBlocking().single();
        assertEquals("App 2195", name(first));
        // Same instance, and the hit count below stays at 1, so the second subscription is served
        // from the cache.
        assertSame(first, content.getWardenObservable().toBlocking().single());
        assertEquals(1, settingsHits("2195"));

        // Setting the id it already has must keep the cached warden.
        content.setAppId("2195");
        assertSame(first, content.getWardenObservable().toBlocking().single());

        content.setAppId("77");
        ContentWarden other = content.getWardenObservable().toBlocking().single();
        assertEquals("App 77", name(other));
        assertSame(other, content.getWardenObservable().toBlocking().single());
        assertEquals(1, settingsHits("77"));
        // Still 1: switching to app 77 does not fetch the old app's settings again.
        assertEquals(1, settingsHits("2195"));
    }

    /**
     * Try-with-resources closes the gzip stream, which writes its trailer, before toByteArray
     * reads the bytes. The checked IOException becomes an AssertionError so callers need no throws
     * clause.
     */
    private static byte[] gzip(String singleQuoted) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(singleQuoted.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }
}
