/*
 * Drives the live-tile banner straight from AppAlertService. prepare subscribes once to the
 * refresh trigger and loads. Each load replaces any load still running, fetches one alert on the
 * io scheduler and hands it to onAlert on the main thread. onAlert removes the cell when nothing
 * is live; otherwise it stores the alert, redraws an attached view and completes a pending
 * preparation once. A tap parses the stored alert's uri and opens it.
 */
package com.obdaro.android.mln.app.ui.stream.presenters.alerts;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData;
import com.obdaro.mlndata.alerts.AppAlertService;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;
import com.google.common.base.Optional;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the app's live tile (the station-wide alert) as a banner while one is live. It loads on
 * preparation and again on every refresh trigger; the cell becomes visible with the first live
 * alert, and removes itself through its data's remover when none is live. A tap opens the alert's
 * MLN uri.
 */
public class LiveTilePresenter implements AlertPresenter, Preparable {

    private final LiveTileStreamData data;
    private final AppAlertService service;
    private final Observable<String> refreshTrigger;

    private Subscription refreshSubscription;
    /**
     * Only the newest load is subscribed; cancelLoad ends an older one so a stale answer cannot
     * overwrite a newer alert.
     */
    private Subscription loadSubscription;
    private Preparable.PrepListener prepListener;
    @Nullable
    private AppAlertService.AppAlert alert;
    @Nullable
    private AppAlertView view;

    public LiveTilePresenter(LiveTileStreamData data, AppAlertService service, Observable<String> refreshTrigger) {
        this.data = data;
        this.service = service;
        this.refreshTrigger = refreshTrigger;
    }

    @Override
    public void prepare(PrepListener listener) {
        prepListener = listener;
        if (refreshSubscription == null) {
            // Trigger errors are ignored; after one, refreshes stop until preparation is cancelled
            // and started again.
            refreshSubscription = refreshTrigger.subscribe(trigger -> load(), error -> { });
        }
        load();
    }

    @Override
    public void cancelPrepare() {
        prepListener = null;
        cancelLoad();
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    private void load() {
        cancelLoad();
        // firstOrDefault(null) takes the first alert and turns an empty service stream into null;
        // null and any error both reach onAlert as nothing live.
        loadSubscription = service.getAppAlert()
                .firstOrDefault(null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAlert, error -> onAlert(null));
    }

    private void cancelLoad() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    private void onAlert(@Nullable AppAlertService.AppAlert live) {
        alert = live;
        if (live == null) {
            // Removal does not call the pending listener.
            data.getRemover().remove(data);
            return;
        }
        if (view != null) {
            show(view);
        }
        if (prepListener != null) {
            // Cleared before the call, so later refreshes with a live alert do not complete
            // preparation twice.
            PrepListener listener = prepListener;
            prepListener = null;
            listener.onPrepComplete();
        }
    }

    @Override
    public void attachView(AppAlertView view) {
        this.view = view;
        show(view);
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public Class<AppAlertView> getViewType() {
        return AppAlertView.class;
    }

    /** An alert without a readable MLN uri opens nothing. */
    @Override
    public void launchAlert() {
        // A tap before any alert is stored, or while no view is attached, is ignored.
        if (view == null || alert == null) {
            return;
        }
        Optional<MlnUri> uri = MlnUris.tryParseUri(alert.getUri());
        if (uri.isPresent()) {
            view.launchUri(uri.get());
        }
    }

    private void show(AppAlertView view) {
        // The live tile always uses the default icon and no background image; only severity and
        // title follow the alert.
        view.setIcon(AppAlertView.Icon.DEFAULT);
        view.setBackground(null);
        view.setSeverity(alert == null ? null : severityOf(alert.getSeverity()));
        view.setAlertTitle(alert == null ? null : alert.getTitle());
    }

    /** The severity named in the document (any case); unknown or missing names keep the stream's tint. */
    @Nullable
    static AppAlertView.Severity severityOf(@Nullable String name) {
        if (name == null) {
            return null;
        }
        try {
            // Trimming and upper-casing in the root locale turn, for example, " high " into HIGH
            // whatever the device language; a name such as "critical" matches no constant, so
            // valueOf throws and the tint stays.
            return AppAlertView.Severity.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static class Factory implements StreamAdapter.PresenterFactory<LiveTileStreamData, AppAlertView, LiveTilePresenter> {

        private final AppAlertService service;
        private final Observable<String> refreshTrigger;

        /**
         * @param refreshTrigger each item makes every live tile load again
         */
        public Factory(AppAlertService service, Observable<String> refreshTrigger) {
            this.service = service;
            this.refreshTrigger = refreshTrigger;
        }

        @Override
        public boolean canCreate(LiveTileStreamData data) {
            return true;
        }

        @Override
        public LiveTilePresenter createPresenter(LiveTileStreamData data) {
            // Every live tile shares the one service and refresh trigger; each keeps its own
            // subscriptions.
            return new LiveTilePresenter(data, service, refreshTrigger);
        }
    }
}
