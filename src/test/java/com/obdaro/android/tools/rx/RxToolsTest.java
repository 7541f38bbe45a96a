/*
 * Exercises two small RxJava 1 helpers. One is a publish-style bus that hands a value only to
 * subscribers attached at the moment it is sent. The other is a subscriber wrapper that passes a
 * fixed key, together with a Single's value or error, to a two-method receiver.
 */
package com.obdaro.android.tools.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Single;
import rx.Subscription;

public class RxToolsTest {

    @Test
    public void busDeliversOnlyToCurrentSubscribers() {
        RxBus<String> bus = RxBus.publishBus("test");
        List<String> seen = new ArrayList<>();
        // No one is subscribed yet, so "before" is lost; a publish bus keeps nothing for later
        // subscribers.
        bus.send("before");
        Subscription subscription = bus.asObservable().subscribe(seen::add);
        bus.send("during");
        subscription.unsubscribe();
        bus.send("after");
        // Only "during" arrives, because it is the one value sent between subscribe and
        // unsubscribe.
        assertEquals(Arrays.asList("during"), seen);
    }

    @Test
    public void keyedSubscriberHandsKeyWithValueOrError() {
        List<Object> got = new ArrayList<>();
        KeyedSingleSubscriber.Receiver<String, Integer> receiver = new KeyedSingleSubscriber.Receiver<String, Integer>() {
            @Override
            public void onSuccess(String key, Integer value) {
                got.add(key);
                got.add(value);
            }

            @Override
            public void onError(String key, Throwable throwable) {
                got.add(key);
                got.add(throwable);
            }
        };
        String key = "ui";
        // Single.just emits synchronously, so the receiver has run before the error case. The list
        // therefore reads key, 7, key, error, in that order.
        Single.just(7).subscribe(KeyedSingleSubscriber.create(receiver, key));
        IllegalStateException error = new IllegalStateException();
        Single.<Integer>error(error).subscribe(KeyedSingleSubscriber.create(receiver, key));
        assertEquals(Arrays.asList(key, 7, key, error), got);
        assertSame(error, got.get(3));
    }
}
