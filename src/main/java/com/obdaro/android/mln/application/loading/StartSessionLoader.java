/*
 * Defers session startup to subscription time. It configures Sentry, creates a new session,
 * records a loading-screen view event in that session and through the analytics tracking use case,
 * then emits one LoadingResult with no applier, timed from that moment.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Context;

import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper;
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase;
import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.functions.Func0;

import timber.log.Timber;

public class StartSessionLoader implements Func0<Observable<LoadingResult>> {

    public static final String TAG = StartSessionLoader.class.getSimpleName();

    private final WeakReference<Context> wContext;

    public static Observable<LoadingResult> create(final Context context){
        // Unlike the other loaders, the caller's context is kept as given, not converted to the
        // application context.
        return Observable.defer(new StartSessionLoader(context));
    }

    private StartSessionLoader(final Context context){
        // The context is held weakly, so it can be collected between create and subscription.
        wContext = new WeakReference<>(context);
    }

    @Override
    public Observable<LoadingResult> call() {

        Context context = wContext.get();
        // A collected context makes checkNotNull throw NullPointerException. Observable.defer
        // delivers that to the subscriber as an error, and no session is started.
        Preconditions.checkNotNull(context, "Unable to start a session from a null context");

        //Start a new global session and record the loading screen view
        final long msSince = AppLoadingActivity.getElapsedMs();
        Timber.d("Creating a new sessions at "+msSince);

        MLNSession.configureSentry(context);
        MLNSession session = MLNSession.getNewInstance(context);
        // The same loading-screen view is recorded twice: once as a session event and once through
        // the analytics mapper's event data.
        session.recordEvent(session.getEventFactory().createLoadingScreenViewEvent());
        new TrackEventUseCase().invoke(CustomEventDataMapper.INSTANCE.mapLoadingScreenViewEvent());

        return Observable.just(new LoadingResult(TAG, msSince));
    }
}
