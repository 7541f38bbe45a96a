/*
 * Binds the views of the activity_app_loading_error layout. inflate builds the layout, and bind
 * looks up each required child by ID and keeps it in a public final field, so callers need no
 * lookups of their own. A missing child makes bind throw, so a binding never holds a null view.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ActivityAppLoadingErrorBinding implements ViewBinding {
    /**
     * The layout root that getRoot returns.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView debugText;

    @NonNull
    public final ScrollView debugTextScroller;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView reportIssueButton;

    @NonNull
    public final TextView retryButton;

    @NonNull
    public final TextView selectAppButton;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView wifiIcon;

    private ActivityAppLoadingErrorBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView debugText, @NonNull ScrollView debugTextScroller,
            @NonNull TextView description, @NonNull TextView reportIssueButton,
            @NonNull TextView retryButton, @NonNull TextView selectAppButton,
            @NonNull TextView title, @NonNull ImageView wifiIcon) {
        this.rootView = rootView;
        this.debugText = debugText;
        this.debugTextScroller = debugTextScroller;
        this.description = description;
        this.reportIssueButton = reportIssueButton;
        this.retryButton = retryButton;
        this.selectAppButton = selectAppButton;
        this.title = title;
        this.wifiIcon = wifiIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the XML root's layout parameters are not resolved against any
     * container.
     */
    @NonNull
    public static ActivityAppLoadingErrorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only for layout parameters, and attaching is done by
     * hand; when attachToParent is true, parent must not be null.
     */
    @NonNull
    public static ActivityAppLoadingErrorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_app_loading_error, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup stores its ID before searching, so breaking out of the labeled block leaves id
     * naming the first missing view for the error message. Views are checked in field order, and
     * the first absent one ends the search.
     */
    @NonNull
    public static ActivityAppLoadingErrorBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.debug_text;
            TextView debugText = ViewBindings.findChildViewById(rootView, id);
            if (debugText == null) {
                break missingId;
            }

            id = R.id.debug_text_scroller;
            ScrollView debugTextScroller = ViewBindings.findChildViewById(rootView, id);
            if (debugTextScroller == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.report_issue_button;
            TextView reportIssueButton = ViewBindings.findChildViewById(rootView, id);
            if (reportIssueButton == null) {
                break missingId;
            }

            id = R.id.retry_button;
            TextView retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = R.id.select_app_button;
            TextView selectAppButton = ViewBindings.findChildViewById(rootView, id);
            if (selectAppButton == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.wifi_icon;
            ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
            if (wifiIcon == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout, so a root of any other type fails with
            // ClassCastException.
            return new ActivityAppLoadingErrorBinding((ConstraintLayout) rootView, debugText,
                    debugTextScroller, description, reportIssueButton, retryButton, selectAppButton,
                    title, wifiIcon);
        }
        // Turns the numeric ID into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
