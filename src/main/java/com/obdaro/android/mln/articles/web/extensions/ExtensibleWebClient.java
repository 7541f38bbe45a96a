package com.obdaro.android.mln.articles.web.extensions;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import timber.log.Timber;

/**
 * This class represents a collaborative Web client solution, where the obligation of
 * enabling navigation in a WebView is delegated out to a number of different agents that
 * process the appropriate Urls that they are responsible for, and leave the others unscathed.
 * <p/>
 * In this default implementation, {@link ExtensibleWebClient#shouldOverrideUrlLoading(android.webkit.WebView, String)}
 * gets propagated to each of its {@link WebViewExtension} children in the order in which
 * they were added. If any child returns {@link WebViewExtension}.
 * {@link WebViewExtension.ProcessingStatus#HANDLED}, the Url is considered to be
 * completely processed, which ends further propagation. If the last status is still
 * {@link WebViewExtension.ProcessingStatus#CONTINUE}, a final default
 * processor is given a chance to process the url (this is the {@link DefaultBaseExtension}).
 */
public class ExtensibleWebClient extends WebViewClient {

    /**
     * The list is immutable and replaced whole on every change, so a reader holding the old list
     * never sees a partial edit.
     */
    private List<WebViewExtension> mExtensions = ImmutableList.of();
    private WebViewExtension mDefaultExtension = new DefaultBaseExtension();

    public void addExtension(WebViewExtension extension) {
        final ImmutableList.Builder<WebViewExtension> builder = ImmutableList.builder();
        builder.addAll(mExtensions);
        builder.add(Preconditions.checkNotNull(extension));
        mExtensions = builder.build();
    }

    /**
     * Removes every entry equal to the argument, not just the first one. A null or absent argument
     * leaves the contents unchanged.
     */
    public void removeExtension(WebViewExtension extension) {
        ImmutableList.Builder<WebViewExtension> builder = ImmutableList.builder();
        builder.addAll(Iterables.filter(mExtensions, Predicates.not(Predicates.equalTo(extension))));
        mExtensions = builder.build();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starting at CONTINUE means an empty extension list falls straight through to the default
        // extension.
        WebViewExtension.ProcessingStatus status = WebViewExtension.ProcessingStatus.CONTINUE;
        // protect against concurrent modification
        for (WebViewExtension ext : ImmutableList.copyOf(mExtensions)) {
            status = ext.processUrlLoad(view, url);
            if (status.equals(WebViewExtension.ProcessingStatus.HANDLED)) {
                Timber.d("Url: " + url + " handled by extension: " + ext);
                break;
            }
        }
        // The default runs only when no extension returned HANDLED, and its own status is ignored.
        if (WebViewExtension.ProcessingStatus.CONTINUE.equals(status)) {
            mDefaultExtension.processUrlLoad(view, url);
        }
        // return true here in order to prevent the WebView from processing the Url afterwards
        return true;
    }
}
