/*
 * Routes MLN signal urls to a SignalReceiver. PreSignal.parse splits the url into a name and
 * parameters. Each known name is turned into one receiver call, and parse errors in the payload
 * are logged rather than thrown.
 */
package com.obdaro.android.mln.articles.web.extensions;

import android.webkit.WebView;

import com.obdaro.android.mln.web.signals.AppEventSignal;
import com.obdaro.android.mln.web.signals.NavigationSignal;
import com.obdaro.android.mln.web.signals.OpenSignal;
import com.obdaro.android.mln.web.signals.PreSignal;
import com.obdaro.android.mln.web.signals.SignalReceiver;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import timber.log.Timber;

/**
 * Catches the MLN signal links a page loads (see {@link PreSignal}) and dispatches them to a
 * {@link SignalReceiver}. Signals are always HANDLED, also when malformed (then only logged), so
 * they never reach the WebView; every other url CONTINUEs.
 */
public class MLNSignalExtension implements WebViewExtension {
    /**
     * The parameter that carries a height signal's number.
     */
    private static final String HEIGHT_KEY = "value";

    private final SignalReceiver receiver;

    public MLNSignalExtension(SignalReceiver receiver) {
        // A null receiver fails at construction, not at the first signal.
        this.receiver = Preconditions.checkNotNull(receiver);
    }

    @Override
    public ProcessingStatus processUrlLoad(WebView view, String url) {
        final PreSignal signal = PreSignal.parse(url);
        // Urls that are not signals are left to the next extension.
        if (!signal.isMLNSignal()) {
            return ProcessingStatus.CONTINUE;
        }
        switch (signal.getName()) {
            case PreSignal.OPEN:
                Optional<OpenSignal> open;
                // Any runtime error from building the open signal is treated like an absent one,
                // so the receiver is never called for it.
                try {
                    open = OpenSignal.create(signal);
                } catch (RuntimeException e) {
                    Timber.w(e, "Malformed open signal %s", url);
                    open = Optional.absent();
                }
                if (open.isPresent()) {
                    receiver.onOpenSignal(open.get());
                }
                break;
            case PreSignal.NAVIGATE:
                // A navigation signal with no parseable uri only logs.
                final Optional<MlnUri> uri = signal.getUri();
                if (uri.isPresent()) {
                    receiver.onNavigationSignal(new NavigationSignal(uri.get()));
                } else {
                    Timber.w("Navigation signal without a readable uri: %s", url);
                }
                break;
            case PreSignal.EVENT:
                receiver.onAppEventSignal(AppEventSignal.create(signal));
                break;
            case PreSignal.HEIGHT:
                // A missing "value" makes Float.parseFloat throw NullPointerException, and
                // non-numeric text throws NumberFormatException. Both are caught. Example: value
                // "120.5" reaches the receiver as 120.5f.
                try {
                    receiver.onHeightChangeSignal(Float.parseFloat(signal.getParameters().get(HEIGHT_KEY)));
                } catch (NullPointerException | NumberFormatException e) {
                    Timber.w("Height signal without a number: %s", url);
                }
                break;
            case PreSignal.READY:
                receiver.onReadySignal();
                break;
            // Unknown signal names are logged but still marked handled.
            default:
                Timber.w("Ignoring unknown signal %s", url);
        }
        return ProcessingStatus.HANDLED;
    }
}
