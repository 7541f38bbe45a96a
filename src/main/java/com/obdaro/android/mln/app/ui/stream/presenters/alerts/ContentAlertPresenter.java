/*
 * Drives one content-alert banner cell from a ContentAlertInteractor. prepare starts a load and
 * subscribes once to the shared refresh trigger. Each load ends in onAlerts, which stores the
 * chosen alert, redraws any attached view and completes a pending preparation once, or in
 * onNoAlertsVisible, which removes the cell. show redraws a view from the stored alert whenever
 * one attaches, and cancelPrepare stops both the interactor and the refresh subscription.
 */
package com.obdaro.android.mln.app.ui.stream.presenters.alerts;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.app.interactor.ContentAlertInteractor;
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData;
import com.obdaro.mlndata.alerts.ContentAlert;
import com.obdaro.mlndata.alerts.ContentAlertService;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.util.Articles;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Shows the newest unseen content alert of the push subcategory as a banner. It loads on
 * preparation and again on every refresh trigger; the cell becomes visible with the first alert,
 * and removes itself through its data's remover when no alert is left. A tap opens the push
 * subcategory.
 */
public class ContentAlertPresenter implements AlertPresenter, Preparable, ContentAlertInteractor.Receiver {

    private final ContentAlertStreamData data;
    private final ContentAlertInteractor interactor;
    private final Observable<String> refreshTrigger;

    /**
     * Non-null while the refresh trigger is subscribed, which keeps a repeated prepare from
     * subscribing twice.
     */
    private Subscription refreshSubscription;
    /**
     * Set by prepare and cleared once used or cancelled, so onPrepComplete fires at most once per
     * preparation.
     */
    private Preparable.PrepListener prepListener;
    @Nullable
    private ContentAlert alert;
    @Nullable
    private AppAlertView view;

    public ContentAlertPresenter(ContentAlertStreamData data, ContentAlertInteractor interactor,
                                 Observable<String> refreshTrigger) {
        this.data = data;
        this.interactor = interactor;
        this.refreshTrigger = refreshTrigger;
    }

    @Override
    public void prepare(PrepListener listener) {
        prepListener = listener;
        if (refreshSubscription == null) {
            // Trigger errors are ignored; after one, no refresh arrives until cancelPrepare and
            // prepare subscribe again.
            refreshSubscription = refreshTrigger.subscribe(trigger -> load(), error -> { });
        }
        load();
    }

    @Override
    public void cancelPrepare() {
        prepListener = null;
        interactor.cancel();
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    private void load() {
        interactor.requestAlerts(data.getUri(), this);
    }

    @Override
    public void onAlerts(List<? extends ContentAlert> alerts) {
        // Collections.min keeps the alert whose article Articles.compare ranks lowest, and the
        // earliest such one on ties; every refresh replaces it the same way.
        alert = Collections.min(alerts, (a, b) -> Articles.compare(a.getArticle(), b.getArticle()));
        if (view != null) {
            show(view);
        }
        if (prepListener != null) {
            // The listener is cleared before it is called, so later refreshes that reach here do
            // not complete preparation again.
            PrepListener listener = prepListener;
            prepListener = null;
            listener.onPrepComplete();
        }
    }

    @Override
    public void onNoAlertsVisible() {
        alert = null;
        // The pending listener is not called here; the item leaves the host's list through its
        // remover.
        data.getRemover().remove(data);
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

    @Override
    public void launchAlert() {
        if (view != null) {
            // Opens the push subcategory the item names, not the alert's own article.
            view.launchUri(data.getUri());
        }
    }

    private void show(AppAlertView view) {
        // The news icon is set even with no alert, so an empty banner keeps its icon while
        // severity, background and title are cleared.
        view.setIcon(AppAlertView.Icon.NEWS);
        if (alert == null) {
            view.setSeverity(null);
            view.setBackground(null);
            view.setAlertTitle(null);
            return;
        }
        view.setSeverity(severityOf(alert.getStyle()));
        view.setBackground(alert.getArticle().getThumbnailImage());
        view.setAlertTitle(alert.getTitle());
    }

    /** A normal story keeps the stream's tint; important and warning stories get the alert colours. */
    @Nullable
    static AppAlertView.Severity severityOf(Article.Style style) {
        // For example, a WARNING article yields HIGH, IMPORTANT yields MEDIUM, and any other style
        // yields null, which resets the tint.
        switch (style) {
            case IMPORTANT:
                return AppAlertView.Severity.MEDIUM;
            case WARNING:
                return AppAlertView.Severity.HIGH;
            default:
                return null;
        }
    }

    public static class Factory implements StreamAdapter.PresenterFactory<ContentAlertStreamData, AppAlertView, ContentAlertPresenter> {

        private final ContentAlertService service;
        private final Observable<String> refreshTrigger;
        private final SharedPreferences preferences;

        /**
         * @param refreshTrigger each item makes every banner load its alerts again
         */
        public Factory(ContentAlertService service, Observable<String> refreshTrigger, SharedPreferences preferences) {
            this.service = service;
            this.refreshTrigger = refreshTrigger;
            this.preferences = preferences;
        }

        @Override
        public boolean canCreate(ContentAlertStreamData data) {
            return true;
        }

        @Override
        public ContentAlertPresenter createPresenter(ContentAlertStreamData data) {
            // Each presenter gets its own interactor, so cancelling one banner's request leaves
            // the others running; service, preferences and refresh trigger are shared.
            return new ContentAlertPresenter(data, new ContentAlertInteractor.Impl(service, preferences), refreshTrigger);
        }
    }
}
