/*
 * Wraps the MLN URI of a navigate signal and turns it into the app screen for that URI.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.mlndata.content.uri.MlnUri;

/**
 * A request from a web page to navigate in the app to an MLN URI (category, subcategory or
 * article).
 */
public class NavigationSignal {
    /**
     * Not null-checked; the URI is handed to MlnUriIntents exactly as the caller passed it.
     */
    private final MlnUri uri;

    public NavigationSignal(MlnUri uri) {
        this.uri = uri;
    }

    public MlnUri getUri() {
        return uri;
    }

    /** The screen for the URI: article, subcategory or category, whichever is the most specific. */
    public Intent getIntent(Context context) {
        return MlnUriIntents.forUri(context, uri, false);
    }
}
