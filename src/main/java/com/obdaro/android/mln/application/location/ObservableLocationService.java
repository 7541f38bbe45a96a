/*
 * Wraps a single location request in an Rx observable. The work runs on subscription. It picks the
 * best enabled coarse provider, asks it for one update on the main looper, and emits that location
 * and completes. If no fix arrives before the given time, the timeout ends the stream with an
 * error.
 */
package com.obdaro.android.mln.application.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * One fresh location fix from the device. The caller holds the location permission; without it,
 * without a location provider, or when no fix comes in time, the observable errors.
 */
public class ObservableLocationService {

    private final Context context;

    public ObservableLocationService(Context context) {
        // Holds the application context so a passed Activity is not kept alive. A null context is
        // kept as null and later surfaces as "no provider".
        this.context = context == null ? null : context.getApplicationContext();
    }

    @SuppressLint("MissingPermission")
    public Observable<Location> getLocation(int time, TimeUnit unit) {
        return Observable.<Location>unsafeCreate(subscriber -> {
            // A null context gives no manager and so no provider, which reaches the error below.
            final LocationManager manager = context == null ? null
                    : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // With enabledOnly true, only providers the user has switched on count; none gives
            // null.
            final String provider = manager == null ? null : manager.getBestProvider(criteria, true);
            if (provider == null) {
                subscriber.onError(new IllegalStateException("No location provider is enabled"));
                return;
            }
            final LocationListener listener = location -> {
                subscriber.onNext(location);
                subscriber.onCompleted();
            };
            try {
                // On timeout or unsubscribe, the registered cleanup removes the listener, so a
                // late fix is never delivered.
                manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                subscriber.add(Subscriptions.create(() -> manager.removeUpdates(listener)));
            } catch (SecurityException e) {
                subscriber.onError(e);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).timeout(time, unit);
    }
}
