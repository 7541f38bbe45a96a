/*
 * Binds the radar conditions views. Unlike a detached layout, `inflate` requires a parent and
 * inflates the layout straight into it. It then binds against that parent, so the binding's root
 * is the caller's ViewGroup. `bind` finds five required children under the root. It returns the
 * binding, or throws naming the first id not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewRadarConditionsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final ImageView selectLocationIcon;

  @NonNull
  public final TextView temperature;

  private ViewRadarConditionsBinding(@NonNull View rootView, @NonNull ImageView conditionIcon,
      @NonNull View divider, @NonNull TextView locationName,
      @NonNull ImageView selectLocationIcon, @NonNull TextView temperature) {
    this.rootView = rootView;
    this.conditionIcon = conditionIcon;
    this.divider = divider;
    this.locationName = locationName;
    this.selectLocationIcon = selectLocationIcon;
    this.temperature = temperature;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRadarConditionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout can only be placed into a parent here, since no detached `inflate` form exists. A
    // null parent fails at once with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this two-argument `inflate` attaches the layout's contents to
    // `parent`. The children can then be found under it.
    inflater.inflate(R.layout.view_radar_conditions, parent);
    // `bind` receives `parent` itself, so `getRoot()` later returns the caller's ViewGroup.
    return bind(parent);
  }

  @NonNull
  public static ViewRadarConditionsBinding bind(@NonNull View rootView) {
    int id;
    // The lookups search among the views under `rootView`, including any that `parent` held before
    // inflation.
    missingId: {
      id = R.id.condition_icon;
      ImageView conditionIcon = ViewBindings.findChildViewById(rootView, id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.select_location_icon;
      ImageView selectLocationIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectLocationIcon == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      // Passed without a cast, because the root is typed as View and any parent type is accepted.
      return new ViewRadarConditionsBinding(rootView, conditionIcon, divider, locationName,
          selectLocationIcon, temperature);
    }
    // Example: if `location_name` is missing, `condition_icon` and `divider` are found first. The
    // message then ends with the `location_name` resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
