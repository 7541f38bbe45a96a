/*
 * Binds the radar controls overlay, a ConstraintLayout with two floating action buttons, a
 * progress bar and a conditions view. `inflate` builds the layout, and `bind` resolves those four
 * children by id in a fixed order. The result is a binding whose fields are all set, or an
 * exception naming the first missing id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.weather.radar.conditions.RadarConditionsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ViewRadarControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final ProgressBar animationProgress;

  /**
   * Typed as the app's RadarConditionsView. Its constructor runs during `inflate`, before `bind`
   * looks it up, and a different view type at `conditions_widget` throws a ClassCastException.
   */
  @NonNull
  public final RadarConditionsView conditionsWidget;

  @NonNull
  public final FloatingActionButton layerButton;

  /**
   * The constructor is private, so instances come only from `bind` after every lookup succeeds.
   */
  private ViewRadarControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull ProgressBar animationProgress,
      @NonNull RadarConditionsView conditionsWidget, @NonNull FloatingActionButton layerButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.animationProgress = animationProgress;
    this.conditionsWidget = conditionsWidget;
    this.layerButton = layerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRadarControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRadarControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the controls root itself is returned for `bind`. `parent` only
    // contributes layout params.
    View root = inflater.inflate(R.layout.view_radar_controls, parent, false);
    // `parent` must be non-null whenever `attachToParent` is true, because `addView` is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRadarControlsBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labeled block early skips the constructor, with `id` holding the id that was
    // not found.
    missingId: {
      id = R.id.action_button;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.animation_progress;
      ProgressBar animationProgress = ViewBindings.findChildViewById(rootView, id);
      if (animationProgress == null) {
        break missingId;
      }

      id = R.id.conditions_widget;
      RadarConditionsView conditionsWidget = ViewBindings.findChildViewById(rootView, id);
      if (conditionsWidget == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      // Expects the root to be a ConstraintLayout; any other root throws a ClassCastException.
      return new ViewRadarControlsBinding((ConstraintLayout) rootView, actionButton,
          animationProgress, conditionsWidget, layerButton);
    }
    // Example: if `layer_button` is missing, the first three lookups pass, then `id` is
    // `R.id.layer_button`. The message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
