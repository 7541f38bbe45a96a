/*
 * Binds the views of a condition card whose root is a CardView, giving callers typed fields for
 * its icons, texts, separator and footer barrier. inflate creates R.layout.wsf_condition_cell and
 * passes the root to bind. bind finds nine required children in order and builds the instance, or
 * throws NullPointerException naming the first id it cannot find. All fields are set once in the
 * private constructor.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class WsfConditionCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final ImageView conditionIcon;

  @NonNull
  public final TextView conditionName;

  @NonNull
  public final TextView currentLocationTextView;

  /**
   * A ConstraintLayout Barrier only positions other views and draws nothing, yet bind still
   * requires it to be present.
   */
  @NonNull
  public final Barrier footerBarier;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final View seperator;

  @NonNull
  public final TextView temperature;

  @NonNull
  public final TextView weatherTime;

  /**
   * Reached only from bind once all nine lookups have succeeded, so every field is non-null.
   */
  private WsfConditionCellBinding(@NonNull CardView rootView, @NonNull ImageView bell,
      @NonNull ImageView conditionIcon, @NonNull TextView conditionName,
      @NonNull TextView currentLocationTextView, @NonNull Barrier footerBarier,
      @NonNull TextView locationName, @NonNull View seperator, @NonNull TextView temperature,
      @NonNull TextView weatherTime) {
    this.rootView = rootView;
    this.bell = bell;
    this.conditionIcon = conditionIcon;
    this.conditionName = conditionName;
    this.currentLocationTextView = currentLocationTextView;
    this.footerBarier = footerBarier;
    this.locationName = locationName;
    this.seperator = seperator;
    this.temperature = temperature;
    this.weatherTime = weatherTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WsfConditionCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached; the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WsfConditionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned view is the card itself, which bind needs;
    // the parent still supplies the card's layout params.
    View root = inflater.inflate(R.layout.wsf_condition_cell, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WsfConditionCellBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so a break leaves the id of the missing view for the message
    // below.
    missingId: {
      id = R.id.bell;
      ImageView bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.condition_icon;
      ImageView conditionIcon = ViewBindings.findChildViewById(rootView, id);
      if (conditionIcon == null) {
        break missingId;
      }

      id = R.id.condition_name;
      TextView conditionName = ViewBindings.findChildViewById(rootView, id);
      if (conditionName == null) {
        break missingId;
      }

      id = R.id.current_location_text_view;
      TextView currentLocationTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentLocationTextView == null) {
        break missingId;
      }

      id = R.id.footer_barier;
      // A view with this id that is not a Barrier throws ClassCastException here rather than
      // reaching the null check.
      Barrier footerBarier = ViewBindings.findChildViewById(rootView, id);
      if (footerBarier == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.seperator;
      View seperator = ViewBindings.findChildViewById(rootView, id);
      if (seperator == null) {
        break missingId;
      }

      id = R.id.temperature;
      TextView temperature = ViewBindings.findChildViewById(rootView, id);
      if (temperature == null) {
        break missingId;
      }

      id = R.id.weather_time;
      TextView weatherTime = ViewBindings.findChildViewById(rootView, id);
      if (weatherTime == null) {
        break missingId;
      }

      // The root is cast, not looked up; a root that is not a CardView throws ClassCastException.
      return new WsfConditionCellBinding((CardView) rootView, bell, conditionIcon, conditionName,
          currentLocationTextView, footerBarier, locationName, seperator, temperature, weatherTime);
    }
    // Example: if only weather_time is missing, the first eight lookups succeed, id is left at
    // R.id.weather_time, and the message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
