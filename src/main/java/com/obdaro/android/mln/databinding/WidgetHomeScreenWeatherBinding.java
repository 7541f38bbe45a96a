/*
 * Holds direct references to the views of the home-screen weather layout so callers can read and
 * update them without repeated lookups. Both inflate overloads build the layout from
 * R.layout.widget_home_screen_weather and hand its root to bind. bind looks up each required child
 * by id in a fixed order, then either returns a filled instance or throws, naming the first id it
 * could not find. Fields are set once in the private constructor, and every one of them points
 * into the single view tree returned by getRoot.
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
import com.obdaro.android.mln.weather.homescreen.WeatherForecastView;

public final class WidgetHomeScreenWeatherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final TextView currentConditionText;

  @NonNull
  public final View currentDivider;

  @NonNull
  public final TextView currentTemp;

  @NonNull
  public final WeatherForecastView forecasts;

  @NonNull
  public final TextView rightNow;

  @NonNull
  public final ImageView spinnerImage;

  /**
   * Not looked up by id: bind fills this with the root view itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout weatherWidget;

  @NonNull
  public final ConstraintLayout widgetHomeScreenWeatherChangeLocation;

  @NonNull
  public final ImageView widgetHomeScreenWeatherChangeLocationIcon;

  @NonNull
  public final TextView widgetHomeScreenWeatherChangeLocationText;

  @NonNull
  public final TextView widgetHomeScreenWeatherLocationName;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so no field of a
   * built instance is null.
   */
  private WidgetHomeScreenWeatherBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView conditionIcon, @NonNull TextView currentConditionText,
      @NonNull View currentDivider, @NonNull TextView currentTemp,
      @NonNull WeatherForecastView forecasts, @NonNull TextView rightNow,
      @NonNull ImageView spinnerImage, @NonNull ConstraintLayout weatherWidget,
      @NonNull ConstraintLayout widgetHomeScreenWeatherChangeLocation,
      @NonNull ImageView widgetHomeScreenWeatherChangeLocationIcon,
      @NonNull TextView widgetHomeScreenWeatherChangeLocationText,
      @NonNull TextView widgetHomeScreenWeatherLocationName) {
    this.rootView = rootView;
    this.conditionIcon = conditionIcon;
    this.currentConditionText = currentConditionText;
    this.currentDivider = currentDivider;
    this.currentTemp = currentTemp;
    this.forecasts = forecasts;
    this.rightNow = rightNow;
    this.spinnerImage = spinnerImage;
    this.weatherWidget = weatherWidget;
    this.widgetHomeScreenWeatherChangeLocation = widgetHomeScreenWeatherChangeLocation;
    this.widgetHomeScreenWeatherChangeLocationIcon = widgetHomeScreenWeatherChangeLocationIcon;
    this.widgetHomeScreenWeatherChangeLocationText = widgetHomeScreenWeatherChangeLocationText;
    this.widgetHomeScreenWeatherLocationName = widgetHomeScreenWeatherLocationName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetHomeScreenWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHomeScreenWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching. The parent is still used to build the root's layout
    // params, and inflate returns the inflated root, which bind needs, instead of the parent it
    // would return with true. Attachment is then done by hand below.
    View root = inflater.inflate(R.layout.widget_home_screen_weather, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHomeScreenWeatherBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so when a lookup fails it still holds the id of the
    // missing view for the message after the block.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the exception, so
    // only a complete set of views reaches the constructor.
    missingId: {
      id = R.id.condition_icon;
      // A view with this id that is not an ImageView throws ClassCastException at this assignment
      // rather than reaching the null check.
      ImageView conditionIcon = ViewBindings.findChildViewById(rootView, id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.current_condition_text;
      TextView currentConditionText = ViewBindings.findChildViewById(rootView, id);
      if (currentConditionText == null) {
        break missingId;
      }

      id = R.id.current_divider;
      View currentDivider = ViewBindings.findChildViewById(rootView, id);
      if (currentDivider == null) {
        break missingId;
      }

      id = R.id.current_temp;
      TextView currentTemp = ViewBindings.findChildViewById(rootView, id);
      if (currentTemp == null) {
        break missingId;
      }

      id = R.id.forecasts;
      WeatherForecastView forecasts = ViewBindings.findChildViewById(rootView, id);
      if (forecasts == null) {
        break missingId;
      }

      id = R.id.right_now;
      TextView rightNow = ViewBindings.findChildViewById(rootView, id);
      if (rightNow == null) {
        break missingId;
      }

      id = R.id.spinner_image;
      ImageView spinnerImage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerImage == null) {
        break missingId;
      }

      // The root is taken directly, so it needs no null check. A root that is not a
      // ConstraintLayout throws ClassCastException here, before the ids below are looked up.
      ConstraintLayout weatherWidget = (ConstraintLayout) rootView;

      id = R.id.widget_home_screen_weather_change_location;
      ConstraintLayout widgetHomeScreenWeatherChangeLocation = ViewBindings.findChildViewById(rootView, id);
      if (widgetHomeScreenWeatherChangeLocation == null) {
        break missingId;
      }

      id = R.id.widget_home_screen_weather_change_location_icon;
      ImageView widgetHomeScreenWeatherChangeLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (widgetHomeScreenWeatherChangeLocationIcon == null) {
        break missingId;
      }

      id = R.id.widget_home_screen_weather_change_location_text;
      TextView widgetHomeScreenWeatherChangeLocationText = ViewBindings.findChildViewById(rootView, id);
      if (widgetHomeScreenWeatherChangeLocationText == null) {
        break missingId;
      }

      id = R.id.widget_home_screen_weather_location_name;
      TextView widgetHomeScreenWeatherLocationName = ViewBindings.findChildViewById(rootView, id);
      if (widgetHomeScreenWeatherLocationName == null) {
        break missingId;
      }

      return new WidgetHomeScreenWeatherBinding((ConstraintLayout) rootView, conditionIcon,
          currentConditionText, currentDivider, currentTemp, forecasts, rightNow, spinnerImage,
          weatherWidget, widgetHomeScreenWeatherChangeLocation,
          widgetHomeScreenWeatherChangeLocationIcon, widgetHomeScreenWeatherChangeLocationText,
          widgetHomeScreenWeatherLocationName);
    }
    // Example: if current_temp is absent, the first three lookups succeed and the fourth returns
    // null. id still equals R.id.current_temp, so the message ends with the resource name
    // id/current_temp. Lookups after the first missing view are never tried, so only one missing
    // id is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
