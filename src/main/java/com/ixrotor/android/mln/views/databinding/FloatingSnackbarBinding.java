/*
 * Binds the floating snackbar layout to typed fields: the root ConstraintLayout and three child
 * views. Both inflate overloads end in bind, which finds each child by ID and builds a holder
 * whose fields never change. The root view also serves as floatingSnackbar. If any required child
 * is absent, binding stops with an exception that names its ID.
 */
package com.ixrotor.android.mln.views.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrotor.android.mln.views.R;

public final class FloatingSnackbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView callToAction;

  @NonNull
  public final ConstraintLayout floatingSnackbar;

  @NonNull
  public final View floatingSnackbarTopDivider;

  @NonNull
  public final TextView message;

  private FloatingSnackbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView callToAction, @NonNull ConstraintLayout floatingSnackbar,
      @NonNull View floatingSnackbarTopDivider, @NonNull TextView message) {
    this.rootView = rootView;
    this.callToAction = callToAction;
    this.floatingSnackbar = floatingSnackbar;
    this.floatingSnackbarTopDivider = floatingSnackbarTopDivider;
    this.message = message;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingSnackbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a view that has no parent and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingSnackbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.floating_snackbar, parent, false);
    // Inflation always passes false and attaches here instead, so parent must be non-null when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingSnackbarBinding bind(@NonNull View rootView) {
    // Holds the last ID looked up, so after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.call_to_action;
      TextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      // The root itself is the floating_snackbar container, so it is cast rather than searched
      // for; a root of another type throws ClassCastException.
      ConstraintLayout floatingSnackbar = (ConstraintLayout) rootView;

      id = R.id.floating_snackbar_top_divider;
      View floatingSnackbarTopDivider = ViewBindings.findChildViewById(rootView, id);
      if (floatingSnackbarTopDivider == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new FloatingSnackbarBinding((ConstraintLayout) rootView, callToAction,
          floatingSnackbar, floatingSnackbarTopDivider, message);
    }
    // Turns the failed ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
