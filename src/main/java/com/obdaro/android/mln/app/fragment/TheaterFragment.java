/*
 * Passes a web view's full-screen requests to a host activity. The chrome client, built with this
 * fragment as its callback, calls onShowCustomView and onHideCustomView here; these add the view
 * to the fragment's root or take it out, and tell the Listener. customView and customViewCallback
 * together hold the single show in progress, and getShowIsRunning reports whether one is running.
 * The other callbacks go to the host activity when it implements the same interface; otherwise
 * they answer with defaults.
 */
package com.obdaro.android.mln.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.web.browser.DefaultChromeClient;

/**
 * The full-screen "theater" of a screen with web content: when a page's HTML5 video goes full
 * screen, the web view's custom view is shown in this fragment's root and the host (a
 * {@link Listener}) is told so it can show the fragment and go immersive; hiding reverses it.
 * File picking, the video poster and the loading view are left to the host activity when it
 * supports them.
 */
public class TheaterFragment extends Fragment implements DefaultChromeClient.WebChromeDefaultSupportCallback {

    /** The host activity, told when the theater starts or stops showing. */
    public interface Listener {
        void onShowStateChanged(boolean running);
    }

    /**
     * Created with the fragment instance, so it survives view recreation; web views need this very
     * instance for their full-screen calls to arrive here.
     */
    private final DefaultChromeClient chromeClient = new DefaultChromeClient(this);

    @Nullable
    private View customView;
    @Nullable
    private WebChromeClient.CustomViewCallback customViewCallback;
    @Nullable
    private Listener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context that is not a Listener leaves this null, and show changes then go unreported.
        listener = context instanceof Listener ? (Listener) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches an activity that has been detached.
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view; the layout's root must
        // be a ViewGroup, since onShowCustomView casts it.
        return inflater.inflate(R.layout.fragment_theater_layout, container, false);
    }

    /** The chrome client web views must use for their full-screen video to play here. */
    public DefaultChromeClient getChromeClient() {
        return chromeClient;
    }

    /** Whether a custom view is being shown. */
    public boolean getShowIsRunning() {
        return customView != null;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        final ViewGroup root = (ViewGroup) getView();
        // getView is null before onCreateView and after onDestroyView.
        if (root == null) {
            // nowhere to show it: let the page leave full screen again
            callback.onCustomViewHidden();
            return;
        }
        // A new show while one is running hides the old one first, calling its callback, so the
        // root never holds two custom views.
        if (customView != null) {
            onHideCustomView();
        }
        customView = view;
        customViewCallback = callback;
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowStateChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A repeated hide returns here, so the callback and the listener are each called once per
        // show.
        if (customView == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) getView();
        if (root != null) {
            root.removeView(customView);
        }
        customView = null;
        // Both fields are cleared before the callback runs, so if the web view calls
        // onHideCustomView again from inside it, the check above returns at once.
        final WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        if (listener != null) {
            listener.onShowStateChanged(false);
        }
    }

    @Override
    public void onPickFileRequested(ValueCallback<Uri[]> filePathCallback, String[] acceptTypes) {
        final DefaultChromeClient.WebChromeDefaultSupportCallback host = hostCallback();
        if (host != null) {
            host.onPickFileRequested(filePathCallback, acceptTypes);
        } else {
            // Answering with null ends the pick without a file; a request left unanswered would
            // stop the web view from offering a file chooser again.
            filePathCallback.onReceiveValue(null);
        }
    }

    @Nullable
    @Override
    public Bitmap getDefaultVideoPoster() {
        final DefaultChromeClient.WebChromeDefaultSupportCallback host = hostCallback();
        // Null lets the web view use its own default poster.
        return host != null ? host.getDefaultVideoPoster() : null;
    }

    @Nullable
    @Override
    public View getVideoLoadingProgressView() {
        final DefaultChromeClient.WebChromeDefaultSupportCallback host = hostCallback();
        return host != null ? host.getVideoLoadingProgressView() : null;
    }

    @Nullable
    private DefaultChromeClient.WebChromeDefaultSupportCallback hostCallback() {
        // getActivity is null while detached, which makes all three forwarding callbacks fall back
        // to their defaults.
        final Object host = getActivity();
        return host instanceof DefaultChromeClient.WebChromeDefaultSupportCallback
                ? (DefaultChromeClient.WebChromeDefaultSupportCallback) host : null;
    }
}
