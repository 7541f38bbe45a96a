/*
 * Binds the view_subscription_viewholder layout, a ConstraintLayout root that holds a SwitchCompat
 * and two TextViews. inflate builds the tree and passes it to bind. bind checks the children in a
 * fixed order and throws on the first one that is absent, so a returned binding has every field
 * set.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewSubscriptionViewholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat deallyBop;

  /**
   * Not a child lookup: bind fills this with the root itself, so frame and getRoot() return the
   * same view.
   */
  @NonNull
  public final ConstraintLayout frame;

  @NonNull
  public final TextView optText;

  @NonNull
  public final TextView topicName;

  private ViewSubscriptionViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat deallyBop, @NonNull ConstraintLayout frame, @NonNull TextView optText,
      @NonNull TextView topicName) {
    this.rootView = rootView;
    this.deallyBop = deallyBop;
    this.frame = frame;
    this.optText = optText;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached and the parent only lends layout params, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_subscription_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubscriptionViewholderBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.deally_bop;
      SwitchCompat deallyBop = ViewBindings.findChildViewById(rootView, id);
      if (deallyBop == null) {
        break missingId;
      }

      // Taken from the root before the remaining lookups and without a null check. If the root is
      // not a ConstraintLayout, the cast throws ClassCastException instead of the missing-view
      // error.
      ConstraintLayout frame = (ConstraintLayout) rootView;

      id = R.id.opt_text;
      TextView optText = ViewBindings.findChildViewById(rootView, id);
      if (optText == null) {
        break missingId;
      }

      id = R.id.topic_name;
      TextView topicName = ViewBindings.findChildViewById(rootView, id);
      if (topicName == null) {
        break missingId;
      }

      return new ViewSubscriptionViewholderBinding((ConstraintLayout) rootView, deallyBop, frame,
          optText, topicName);
    }
    // For example, with topic_name absent, id still holds R.id.topic_name and the message ends
    // with a name of the form package:id/topic_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
