/*
 * Wraps the fragment_traffic layout, whose root is a FrameLayout holding one required MapView.
 * Either inflate overload builds the view tree and passes it to bind. bind finds the map by id and
 * returns a holder that exposes it. bind can also be called directly on a tree that was inflated
 * elsewhere.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.gms.maps.MapView;

public final class FragmentTrafficBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MapView mapview;

  private FragmentTrafficBinding(@NonNull FrameLayout rootView, @NonNull MapView mapview) {
    this.rootView = rootView;
    this.mapview = mapview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrafficBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so a given parent still supplies layout params; attachment is then
   * done with addView. When attachToParent is true the parent must be non-null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentTrafficBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_traffic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrafficBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      MapView mapview = ViewBindings.findChildViewById(rootView, R.id.mapview);
      if (mapview == null) {
        id = R.id.mapview;
        break missingId;
      }
      // rootView must be a FrameLayout; any other root fails here with ClassCastException, and
      // only after the map has been found.
      return new FragmentTrafficBinding((FrameLayout) rootView, mapview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
