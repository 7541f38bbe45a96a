/*
 * Binding for activity_article_stream. bind looks up the stubs, frames and coordinator layout,
 * binds the included meter_status layout through FloatingSnackbarBinding, and throws on the first
 * missing view. The root is exposed twice: as the private rootView_ that getRoot returns and as
 * the public rootView field.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding;

public final class ActivityArticleStreamBinding implements ViewBinding {
    /**
     * Same object as the public rootView field; the trailing underscore keeps the two names apart.
     */
    @NonNull
    private final ConstraintLayout rootView_;

    @NonNull
    public final ViewStub adStub;

    @NonNull
    public final FrameLayout audioDashFrame;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    /**
     * A nested binding for the included layout rather than a plain view.
     */
    @NonNull
    public final FloatingSnackbarBinding meterStatus;

    /**
     * The layout root itself, not a child; bind casts the root instead of looking it up.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ViewStub toolbarStub;

    private ActivityArticleStreamBinding(@NonNull ConstraintLayout rootView_,
            @NonNull ViewStub adStub, @NonNull FrameLayout audioDashFrame,
            @NonNull FrameLayout container, @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FloatingSnackbarBinding meterStatus, @NonNull ConstraintLayout rootView,
            @NonNull ViewStub toolbarStub) {
        this.rootView_ = rootView_;
        this.adStub = adStub;
        this.audioDashFrame = audioDashFrame;
        this.container = container;
        this.coordinatorLayout = coordinatorLayout;
        this.meterStatus = meterStatus;
        this.rootView = rootView;
        this.toolbarStub = toolbarStub;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView_;
    }

    @NonNull
    public static ActivityArticleStreamBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityArticleStreamBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout parameters here; attaching is done by hand below, and
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_article_stream, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityArticleStreamBinding bind(@NonNull View rootView) {
        // As in the other bindings, id is set before each lookup so the throw after the block
        // names the missing view.
        int id;
        missingId: {
            id = R.id.adStub;
            ViewStub adStub = ViewBindings.findChildViewById(rootView, id);
            if (adStub == null) {
                break missingId;
            }

            id = R.id.audio_dash_frame;
            FrameLayout audioDashFrame = ViewBindings.findChildViewById(rootView, id);
            if (audioDashFrame == null) {
                break missingId;
            }

            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.coordinator_layout;
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.meter_status;
            View meterStatus = ViewBindings.findChildViewById(rootView, id);
            if (meterStatus == null) {
                break missingId;
            }
            // The nested bind can throw on its own when a view inside the included layout is
            // missing.
            FloatingSnackbarBinding binding_meterStatus = FloatingSnackbarBinding.bind(meterStatus);

            // The cast comes before toolbar_stub is checked, so a root that is not a
            // ConstraintLayout fails with ClassCastException even if toolbar_stub is also missing.
            ConstraintLayout rootView_ = (ConstraintLayout) rootView;

            id = R.id.toolbar_stub;
            ViewStub toolbarStub = ViewBindings.findChildViewById(rootView, id);
            if (toolbarStub == null) {
                break missingId;
            }

            // rootView_ is passed twice, filling both the getRoot field and the public rootView
            // field.
            return new ActivityArticleStreamBinding(rootView_, adStub, audioDashFrame, container,
                    coordinatorLayout, binding_meterStatus, rootView_, toolbarStub);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
