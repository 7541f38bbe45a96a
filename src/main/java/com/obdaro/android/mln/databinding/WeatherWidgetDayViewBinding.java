/*
 * Binds the weather_widget_day_view layout, a ConstraintLayout root with two TextViews and an
 * ImageView. inflate builds the tree and passes it to bind, which looks up date_text, temp_text
 * and weather_icon in that order. bind throws on the first absent child, so a returned binding has
 * all three fields set.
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

public final class WeatherWidgetDayViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView tempText;

  @NonNull
  public final ImageView weatherIcon;

  /**
   * dateText and tempText share a type, so swapping them here or in the call from bind compiles
   * but puts each value in the other's view.
   */
  private WeatherWidgetDayViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dateText, @NonNull TextView tempText, @NonNull ImageView weatherIcon) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.tempText = tempText;
    this.weatherIcon = weatherIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static WeatherWidgetDayViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherWidgetDayViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and attached below, so passing true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.weather_widget_day_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherWidgetDayViewBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.temp_text;
      TextView tempText = ViewBindings.findChildViewById(rootView, id);
      if (tempText == null) {
        break missingId;
      }

      id = R.id.weather_icon;
      ImageView weatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (weatherIcon == null) {
        break missingId;
      }

      return new WeatherWidgetDayViewBinding((ConstraintLayout) rootView, dateText, tempText,
          weatherIcon);
    }
    // For example, with temp_text absent, id still holds R.id.temp_text and the message ends in a
    // name of the form package:id/temp_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
