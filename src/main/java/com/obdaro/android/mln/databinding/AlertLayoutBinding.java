/*
 * Binds the alert_layout view tree and exposes two images and a text view. The root
 * ConstraintLayout is also exposed under a second name, appAlertContainer. bind finds the three
 * children in order and only then reuses the root for the container, so the container needs no
 * lookup. The inflate overloads create the tree from the layout resource and pass it straight to
 * bind.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class AlertLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertBackground;

  @NonNull
  public final ImageView alertIcon;

  @NonNull
  public final TextView alertText;

  /**
   * Same object that getRoot returns, since bind casts the one root view into both fields.
   */
  @NonNull
  public final ConstraintLayout appAlertContainer;

  private AlertLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView alertBackground, @NonNull ImageView alertIcon,
      @NonNull TextView alertText, @NonNull ConstraintLayout appAlertContainer) {
    this.rootView = rootView;
    this.alertBackground = alertBackground;
    this.alertIcon = alertIcon;
    this.alertText = alertText;
    this.appAlertContainer = appAlertContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.alert_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.alert_background;
      // A null result means the ID is not under rootView and leads to the error path; a view of
      // the wrong class instead fails this assignment with ClassCastException.
      ImageView alertBackground = ViewBindings.findChildViewById(rootView, id);
      if (alertBackground == null) {
        break missingId;
      }

      id = R.id.alert_icon;
      ImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.alert_text;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      // No lookup happens here, because the root itself is the container, so this step cannot
      // reach the missing-ID path.
      ConstraintLayout appAlertContainer = (ConstraintLayout) rootView;

      return new AlertLayoutBinding((ConstraintLayout) rootView, alertBackground, alertIcon,
          alertText, appAlertContainer);
    }
    // Example: if alert_text is missing, both image lookups pass, id holds R.id.alert_text, and
    // getResourceName turns it into a package-qualified name like ...:id/alert_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
