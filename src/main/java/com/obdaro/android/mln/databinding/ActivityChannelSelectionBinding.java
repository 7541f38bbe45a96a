/*
 * Binding for activity_channel_selection, whose FrameLayout root holds the search_fragment frame
 * and the toolbar_stub stub; bind checks both and throws naming the first one missing.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ActivityChannelSelectionBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout searchFragment;

    /**
     * Held as a ViewStub; binding does not inflate it.
     */
    @NonNull
    public final ViewStub toolbarStub;

    private ActivityChannelSelectionBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout searchFragment, @NonNull ViewStub toolbarStub) {
        this.rootView = rootView;
        this.searchFragment = searchFragment;
        this.toolbarStub = toolbarStub;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityChannelSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityChannelSelectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by hand after inflating, so parent must not be null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_channel_selection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityChannelSelectionBinding bind(@NonNull View rootView) {
        // search_fragment is checked first, so when both views are missing the message names
        // search_fragment.
        int id;
        missingId: {
            id = R.id.search_fragment;
            FrameLayout searchFragment = ViewBindings.findChildViewById(rootView, id);
            if (searchFragment == null) {
                break missingId;
            }

            id = R.id.toolbar_stub;
            ViewStub toolbarStub = ViewBindings.findChildViewById(rootView, id);
            if (toolbarStub == null) {
                break missingId;
            }

            // A root that is not a FrameLayout fails here with ClassCastException.
            return new ActivityChannelSelectionBinding((FrameLayout) rootView, searchFragment,
                    toolbarStub);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
