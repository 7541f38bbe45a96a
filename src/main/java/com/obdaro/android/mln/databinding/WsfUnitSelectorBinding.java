/*
 * Binds the unit selector layout: three text buttons for adding a location, Celsius and
 * Fahrenheit, plus its ConstraintLayout root. bind looks up the three buttons in order, then
 * exposes the root twice, through getRoot() and through the public rootView field. Both refer to
 * the same object.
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

public final class WsfUnitSelectorBinding implements ViewBinding {
  /**
   * Backs getRoot(). The trailing underscore keeps it apart from the public rootView field, which
   * bind fills with the same layout.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final TextView buttonAddLocation;

  @NonNull
  public final TextView buttonCelsius;

  @NonNull
  public final TextView buttonFahrenheit;

  @NonNull
  public final ConstraintLayout rootView;

  private WsfUnitSelectorBinding(@NonNull ConstraintLayout rootView_,
      @NonNull TextView buttonAddLocation, @NonNull TextView buttonCelsius,
      @NonNull TextView buttonFahrenheit, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.buttonAddLocation = buttonAddLocation;
    this.buttonCelsius = buttonCelsius;
    this.buttonFahrenheit = buttonFahrenheit;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WsfUnitSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsfUnitSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the layout root for bind; the
    // parent, if given, still supplies its layout params.
    View root = inflater.inflate(R.layout.wsf_unit_selector, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsfUnitSelectorBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the missing view's id, skipping the return.
    missingId: {
      id = R.id.button_add_location;
      TextView buttonAddLocation = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddLocation == null) {
        break missingId;
      }

      id = R.id.button_celsius;
      TextView buttonCelsius = ViewBindings.findChildViewById(rootView, id);
      if (buttonCelsius == null) {
        break missingId;
      }

      id = R.id.button_fahrenheit;
      TextView buttonFahrenheit = ViewBindings.findChildViewById(rootView, id);
      if (buttonFahrenheit == null) {
        break missingId;
      }

      // The root itself, taken without a lookup; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new WsfUnitSelectorBinding((ConstraintLayout) rootView, buttonAddLocation,
          buttonCelsius, buttonFahrenheit, rootLayout);
    }
    // Example: if button_celsius is missing, id holds R.id.button_celsius and button_fahrenheit is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
