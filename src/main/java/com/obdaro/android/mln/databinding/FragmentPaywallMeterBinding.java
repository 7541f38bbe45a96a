/*
 * Gives typed access to the five required views of R.layout.fragment_paywall_meter: a lock image,
 * a backing View, two text views and a sign-in text view. inflate creates the tree and forwards
 * its root to bind. bind checks each ID in order and builds the binding only when all five exist.
 * A missing view stops the lookups and produces a NullPointerException naming that ID, so no
 * binding with a null field is ever returned.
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

public final class FragmentPaywallMeterBinding implements ViewBinding {
  /**
   * Exposed through getRoot; bind requires the root to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView IcLock;

  @NonNull
  public final View backingView;

  @NonNull
  public final TextView meterDescription;

  @NonNull
  public final TextView meterTitle;

  @NonNull
  public final TextView signInButton;

  /**
   * Private, so bind is the only path in, and it supplies non-null views.
   */
  private FragmentPaywallMeterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView IcLock, @NonNull View backingView, @NonNull TextView meterDescription,
      @NonNull TextView meterTitle, @NonNull TextView signInButton) {
    this.rootView = rootView;
    this.IcLock = IcLock;
    this.backingView = backingView;
    this.meterDescription = meterDescription;
    this.meterTitle = meterTitle;
    this.signInButton = signInButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallMeterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaywallMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. Attaching is done separately, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_paywall_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaywallMeterBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is reported below.
    int id;
    // Lookup order is _ic_lock, backingView, meterDescription, meterTitle, sign_in_button. If both
    // meterTitle and sign_in_button are missing, only meterTitle is reported.
    missingId: {
      id = R.id._ic_lock;
      ImageView IcLock = ViewBindings.findChildViewById(rootView, id);
      if (IcLock == null) {
        break missingId;
      }

      id = R.id.backingView;
      View backingView = ViewBindings.findChildViewById(rootView, id);
      if (backingView == null) {
        break missingId;
      }

      id = R.id.meterDescription;
      TextView meterDescription = ViewBindings.findChildViewById(rootView, id);
      if (meterDescription == null) {
        break missingId;
      }

      id = R.id.meterTitle;
      TextView meterTitle = ViewBindings.findChildViewById(rootView, id);
      if (meterTitle == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      TextView signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      // The root cast can still throw ClassCastException here, after all five children were found.
      return new FragmentPaywallMeterBinding((ConstraintLayout) rootView, IcLock, backingView,
          meterDescription, meterTitle, signInButton);
    }
    // id still holds the ID of the view whose lookup returned null, and its full resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
