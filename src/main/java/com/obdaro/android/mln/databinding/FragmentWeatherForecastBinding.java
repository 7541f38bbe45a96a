/*
 * Binds fragment_weather_forecast, a FrameLayout root with one required WebView. inflate builds
 * the tree and calls bind. bind locates the WebView among the root's children and returns a holder
 * that exposes it. If the WebView is absent, bind throws with its resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentWeatherForecastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView forecastWebview;

  private FragmentWeatherForecastBinding(@NonNull FrameLayout rootView,
      @NonNull WebView forecastWebview) {
    this.rootView = rootView;
    this.forecastWebview = forecastWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached so a supplied parent still provides layout params, then attaches with
   * addView when asked. That call needs a non-null parent.
   */
  @NonNull
  public static FragmentWeatherForecastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_weather_forecast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeatherForecastBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      WebView forecastWebview = ViewBindings.findChildViewById(rootView, R.id.forecast_webview);
      if (forecastWebview == null) {
        id = R.id.forecast_webview;
        break missingId;
      }
      // The root must be a FrameLayout; any other type throws ClassCastException after the WebView
      // has been found.
      return new FragmentWeatherForecastBinding((FrameLayout) rootView, forecastWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
