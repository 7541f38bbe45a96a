/*
 * Forwards Picasso's success and error events to a delegate held through a WeakReference, checking
 * it on each event.
 */
package com.ixrotor.android.mln.views.picasso;

import androidx.annotation.NonNull;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

/**
 * A Picasso {@link Callback} that holds its delegate weakly, so a pending request does not keep
 * the delegate's owner alive; results for a collected delegate are dropped.
 */
public class WeakCallback implements Callback {

    private final WeakReference<Callback> delegate;

    public WeakCallback(@NonNull Callback delegate) {
        this.delegate = new WeakReference<>(delegate);
    }

    @Override
    public void onSuccess() {
        // Read once into a local so the delegate cannot be cleared between the null check and the
        // call.
        Callback callback = delegate.get();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(Exception e) {
        Callback callback = delegate.get();
        if (callback != null) {
            callback.onError(e);
        }
    }
}
