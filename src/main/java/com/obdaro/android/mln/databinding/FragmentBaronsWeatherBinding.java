/*
 * Binds the fragment_barons_weather layout, a ConstraintLayout root whose single required child is
 * a WeatherMapView with id radar_view. inflate builds the tree and passes it to bind, which
 * returns a binding only when that view is found and throws otherwise.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baronservices.velocityweather.Map.WeatherMapView;
import com.obdaro.android.mln.R;

public final class FragmentBaronsWeatherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WeatherMapView radarView;

  private FragmentBaronsWeatherBinding(@NonNull ConstraintLayout rootView,
      @NonNull WeatherMapView radarView) {
    this.rootView = rootView;
    this.radarView = radarView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaronsWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaronsWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation so the returned view is this layout's root; attaching, if requested,
    // follows through addView on a non-null parent.
    View root = inflater.inflate(R.layout.fragment_barons_weather, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaronsWeatherBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // With one lookup, the only id this block can exit with is R.id.radar_view.
    missingId: {
      id = R.id.radar_view;
      WeatherMapView radarView = ViewBindings.findChildViewById(rootView, id);
      if (radarView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentBaronsWeatherBinding((ConstraintLayout) rootView, radarView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
