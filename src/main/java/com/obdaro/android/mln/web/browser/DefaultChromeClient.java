/*
 * Routes WebView chrome events to an optional support callback. The callback shows and hides
 * full-screen custom views. For a file chooser request, it receives the page's result callback
 * before the system picker is launched from the hosting activity. Its poster bitmap and loading
 * view replace the platform ones whenever they are non-null. Without a callback, every override
 * falls through to WebChromeClient's own behaviour.
 */
package com.obdaro.android.mln.web.browser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import timber.log.Timber;

/**
 * A WebChromeClient that hands full-screen (custom) views, file picking and the video poster and
 * loading views to a {@link WebChromeDefaultSupportCallback}; without one it behaves as the
 * platform default.
 */
public class DefaultChromeClient extends WebChromeClient {

    public interface WebChromeDefaultSupportCallback {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onPickFileRequested(ValueCallback<Uri[]> filePathCallback, String[] acceptTypes);

        Bitmap getDefaultVideoPoster();

        View getVideoLoadingProgressView();
    }

    /** The request code the activity's onActivityResult matches for the picked files. */
    public static final int FILE_CHOOSER_REQUEST_CODE = 100;

    /**
     * Fixed at construction; when it is null, every override delegates to the platform.
     */
    @Nullable
    private final WebChromeDefaultSupportCallback callback;

    public DefaultChromeClient(@Nullable WebChromeDefaultSupportCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        if (callback != null) {
            callback.onShowCustomView(view, customViewCallback);
        } else {
            super.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (callback != null) {
            callback.onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    /**
     * The callback keeps the page's file callback; the chooser is started from the WebView's
     * activity with request code {@value #FILE_CHOOSER_REQUEST_CODE}, whose result the activity
     * delivers. Without a callback or an activity the request is refused (false).
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Returning false tells the WebView that no chooser is shown. All conditions are checked
        // before the callback is touched, so onPickFileRequested runs only when a picker can be
        // started from an Activity context.
        if (callback == null || fileChooserParams == null || !(webView.getContext() instanceof Activity)) {
            return false;
        }
        // Handed over before the picker starts, so the callback already holds filePathCallback
        // when the activity's result arrives.
        callback.onPickFileRequested(filePathCallback, fileChooserParams.getAcceptTypes());
        try {
            ((Activity) webView.getContext()).startActivityForResult(fileChooserParams.createIntent(),
                    FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "No activity to pick a file");
            // Answering null releases the page's pending request, and true is still returned
            // because the page's callback has been answered.
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A null from the callback falls back to the platform poster, so the callback may supply
        // only one of the two views and leave the other to the default.
        final Bitmap poster = callback != null ? callback.getDefaultVideoPoster() : null;
        return poster != null ? poster : super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        final View view = callback != null ? callback.getVideoLoadingProgressView() : null;
        return view != null ? view : super.getVideoLoadingProgressView();
    }
}
