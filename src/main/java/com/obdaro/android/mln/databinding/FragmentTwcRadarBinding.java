/*
 * Binds the fragment_twc_radar layout: a ConstraintLayout root holding a radar map view, a legend
 * image with its backing view and spacer, a timestamp label and an included controls block.
 * inflate creates the tree and defers to bind. bind resolves each child by id in a fixed order and
 * fails on the first one that is absent. The controls child is wrapped in its own
 * ViewRadarControlsBinding, so its inner views are reached through the controls field.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.wsi.mapsdk.map.WSIMapView;

public final class FragmentTwcRadarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holder for the included controls layout, built from the view found under R.id.controls rather
   * than stored as a raw view.
   */
  @NonNull
  public final ViewRadarControlsBinding controls;

  @NonNull
  public final ImageView legend;

  @NonNull
  public final View legendBacking;

  @NonNull
  public final Space legendSpacer;

  @NonNull
  public final WSIMapView mapView;

  @NonNull
  public final TextView timestamp;

  private FragmentTwcRadarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewRadarControlsBinding controls, @NonNull ImageView legend,
      @NonNull View legendBacking, @NonNull Space legendSpacer, @NonNull WSIMapView mapView,
      @NonNull TextView timestamp) {
    this.rootView = rootView;
    this.controls = controls;
    this.legend = legend;
    this.legendBacking = legendBacking;
    this.legendSpacer = legendSpacer;
    this.mapView = mapView;
    this.timestamp = timestamp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTwcRadarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation passes attachToRoot false, so a given parent only contributes layout params.
   * attachToParent then adds the root explicitly, which needs a non-null parent.
   */
  @NonNull
  public static FragmentTwcRadarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_twc_radar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTwcRadarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Lookup order decides which id is reported. If legend and timestamp are both absent, the
      // message names legend, because the block exits at the first null.
      View controls = ViewBindings.findChildViewById(rootView, R.id.controls);
      if (controls == null) {
        id = R.id.controls;
        break missingId;
      }
      // Runs before the later lookups, so any failure raised while binding the included layout
      // comes ahead of a missing legend, spacer, map or timestamp.
      ViewRadarControlsBinding binding_controls = ViewRadarControlsBinding.bind(controls);
      ImageView legend = ViewBindings.findChildViewById(rootView, R.id.legend);
      if (legend == null) {
        id = R.id.legend;
        break missingId;
      }
      View legendBacking = ViewBindings.findChildViewById(rootView, R.id.legend_backing);
      if (legendBacking == null) {
        id = R.id.legend_backing;
        break missingId;
      }
      Space legendSpacer = ViewBindings.findChildViewById(rootView, R.id.legend_spacer);
      if (legendSpacer == null) {
        id = R.id.legend_spacer;
        break missingId;
      }
      WSIMapView mapView = ViewBindings.findChildViewById(rootView, R.id.mapView);
      if (mapView == null) {
        id = R.id.mapView;
        break missingId;
      }
      TextView timestamp = ViewBindings.findChildViewById(rootView, R.id.timestamp);
      if (timestamp == null) {
        id = R.id.timestamp;
        break missingId;
      }
      return new FragmentTwcRadarBinding((ConstraintLayout) rootView, binding_controls, legend,
          legendBacking, legendSpacer, mapView, timestamp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
