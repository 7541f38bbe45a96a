/*
 * Wraps the banner ad layout in typed fields. inflate creates the layout without attaching it,
 * adds it to a parent only when asked, and then hands the new root to bind. bind looks up the
 * divider, the ad view and the title by id and reuses the root itself, cast to ConstraintLayout,
 * as the ad view container. The first id that is not found is reported in a NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.BannerAdView;

public final class BannerAdLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View Divider;

  @NonNull
  public final BannerAdView adView;

  /**
   * The same object as the private rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout adViewContainer;

  @NonNull
  public final TextView bannerAdLayoutTitle;

  private BannerAdLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View Divider,
      @NonNull BannerAdView adView, @NonNull ConstraintLayout adViewContainer,
      @NonNull TextView bannerAdLayoutTitle) {
    this.rootView = rootView;
    this.Divider = Divider;
    this.adView = adView;
    this.adViewContainer = adViewContainer;
    this.bannerAdLayoutTitle = bannerAdLayoutTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no parent to build layout params for the layout's root from.
   */
  @NonNull
  public static BannerAdLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerAdLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // the parent. Adding the root is left to the attachToParent branch below.
    View root = inflater.inflate(R.layout.banner_ad_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerAdLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id._divider;
      View Divider = ViewBindings.findChildViewById(rootView, id);
      if (Divider == null) {
        break missingId;
      }

      id = R.id.adView;
      BannerAdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root cannot be found by id and is
      // cast directly. A root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout adViewContainer = (ConstraintLayout) rootView;

      id = R.id.banner_ad_layout_title;
      TextView bannerAdLayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdLayoutTitle == null) {
        break missingId;
      }

      return new BannerAdLayoutBinding((ConstraintLayout) rootView, Divider, adView,
          adViewContainer, bannerAdLayoutTitle);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
