/*
 * Binds the eleven required views of R.layout.fragment_onboarding_weather_location to final public
 * fields. Among them are guidelines, a nested ConstraintLayout, an image, and text views for a
 * title, summary, location name and two buttons. Either inflate overload creates the tree and
 * passes its root to bind. bind resolves each ID in a fixed order and calls the private
 * constructor only if all eleven are found. The first ID that is absent ends the lookups and is
 * reported by resource name in a NullPointerException. The binding never changes afterwards; a new
 * tree needs a new inflate or bind.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentOnboardingWeatherLocationBinding implements ViewBinding {
  /**
   * The outer layout returned by getRoot. It is distinct from the nested ConstraintLayout held in
   * FragmentOnboardingWeatherLocationBottomView.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline BottomGuideline;

  @NonNull
  public final View BottomWhiteBackground;

  @NonNull
  public final ConstraintLayout FragmentOnboardingWeatherLocationBottomView;

  @NonNull
  public final ImageView FragmentOnboardingWeatherLocationImage;

  @NonNull
  public final Guideline GuidelineEnd;

  @NonNull
  public final Guideline GuidelineStart;

  @NonNull
  public final TextView locationName;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Private, so every instance has passed all eleven null checks in bind.
   */
  private FragmentOnboardingWeatherLocationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline BottomGuideline, @NonNull View BottomWhiteBackground,
      @NonNull ConstraintLayout FragmentOnboardingWeatherLocationBottomView,
      @NonNull ImageView FragmentOnboardingWeatherLocationImage, @NonNull Guideline GuidelineEnd,
      @NonNull Guideline GuidelineStart, @NonNull TextView locationName,
      @NonNull TextView nextButton, @NonNull TextView skipButton, @NonNull TextView summary,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.BottomGuideline = BottomGuideline;
    this.BottomWhiteBackground = BottomWhiteBackground;
    this.FragmentOnboardingWeatherLocationBottomView = FragmentOnboardingWeatherLocationBottomView;
    this.FragmentOnboardingWeatherLocationImage = FragmentOnboardingWeatherLocationImage;
    this.GuidelineEnd = GuidelineEnd;
    this.GuidelineStart = GuidelineStart;
    this.locationName = locationName;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingWeatherLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching. The caller places
    // getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingWeatherLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with attachToRoot false gives parent-based layout params while
    // returning the layout root. When attachToParent is true, parent must not be null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.fragment_onboarding_weather_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingWeatherLocationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is reported below.
    int id;
    // The lookups run in the order below, so the earliest missing view wins the error. With both
    // _guideline_end and title absent, the message names _guideline_end, and later checks never
    // run.
    missingId: {
      id = R.id._bottom_guideline;
      Guideline BottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (BottomGuideline == null) {
        break missingId;
      }

      id = R.id._bottom_white_background;
      View BottomWhiteBackground = ViewBindings.findChildViewById(rootView, id);
      if (BottomWhiteBackground == null) {
        break missingId;
      }

      id = R.id._fragment_onboarding_weather_location_bottom_view;
      // Typed as ConstraintLayout; if the view with this ID is some other class, the assignment
      // throws ClassCastException rather than breaking to the missing-ID path.
      ConstraintLayout FragmentOnboardingWeatherLocationBottomView = ViewBindings.findChildViewById(rootView, id);
      if (FragmentOnboardingWeatherLocationBottomView == null) {
        break missingId;
      }

      id = R.id._fragment_onboarding_weather_location_image;
      ImageView FragmentOnboardingWeatherLocationImage = ViewBindings.findChildViewById(rootView, id);
      if (FragmentOnboardingWeatherLocationImage == null) {
        break missingId;
      }

      id = R.id._guideline_end;
      Guideline GuidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (GuidelineEnd == null) {
        break missingId;
      }

      id = R.id._guideline_start;
      Guideline GuidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (GuidelineStart == null) {
        break missingId;
      }

      id = R.id.location_name;
      TextView locationName = ViewBindings.findChildViewById(rootView, id);
      if (locationName == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.skip_button;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all eleven lookups. The root cast still throws ClassCastException if
      // the inflated root is not a ConstraintLayout.
      return new FragmentOnboardingWeatherLocationBinding((ConstraintLayout) rootView,
          BottomGuideline, BottomWhiteBackground, FragmentOnboardingWeatherLocationBottomView,
          FragmentOnboardingWeatherLocationImage, GuidelineEnd, GuidelineStart, locationName,
          nextButton, skipButton, summary, title);
    }
    // getResourceName turns the numeric id into its package:type/entry name. If no resource has
    // that id, it throws Resources.NotFoundException instead of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
