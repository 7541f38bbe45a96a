/*
 * Carries a loader's name, its start time in milliseconds and an optional action against the
 * loading activity. applyResult runs that action when one was given, and getCompletionMessage
 * reports the elapsed seconds.
 */
package com.obdaro.android.mln.application.loading;

import com.obdaro.android.mln.features.splash.views.AppLoadingActivity;
import com.google.common.base.Optional;

import java.util.Locale;

public class LoadingResult {

    public interface Applier {
        void applyLoadingResult(AppLoadingActivity activity);
    }

    protected final String name;
    protected final long startMS;
    protected final Optional<Applier> oApplier;

    public LoadingResult(String name, long startMS){
        this(name, startMS, null);
    }

    public LoadingResult(String name, long startMS, Applier applier){
        this.name = name;
        this.startMS = startMS;
        // A null applier becomes Optional.absent, so results built with the two-argument
        // constructor do nothing in applyResult.
        this.oApplier = Optional.fromNullable(applier);
    }

    public void applyResult(AppLoadingActivity activity){
        if(oApplier.isPresent()){
            oApplier.get().applyLoadingResult(activity);
        }
    }

    public String getCompletionMessage(long timesMS){
        // For example, startMS 1200 and timesMS 3450 give "(name) took 2.250 seconds". Locale.US
        // keeps the decimal point a period.
        return String.format(
                Locale.US,
                "%s took %.3f seconds",
                name,
                ((float) timesMS - startMS) / 1000f
        );
    }
}
