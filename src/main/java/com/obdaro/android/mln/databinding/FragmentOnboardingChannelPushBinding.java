/*
 * Holds direct references to the views of R.layout.fragment_onboarding_channel_push, so callers
 * reach them through fields instead of repeated ID lookups. Both inflate overloads build the view
 * tree and pass its root to bind. bind looks up each of the ten required children by ID, and only
 * when every one is found does it call the private constructor. A tree missing any of them raises
 * a NullPointerException naming the first missing ID, never a half-filled binding. Every field is
 * final, so a binding stays tied to the one tree it was made from.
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

public final class FragmentOnboardingChannelPushBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout because bind casts the view it receives to that class. Only getRoot
   * exposes it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline BottomGuideline;

  @NonNull
  public final View BottomWhiteBackground;

  @NonNull
  public final Guideline EndGuideline;

  @NonNull
  public final Guideline StartGuideline;

  @NonNull
  public final Guideline TopGuideline;

  @NonNull
  public final TextView nextButton;

  @NonNull
  public final ImageView phoneImage;

  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentOnboardingChannelPushBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline BottomGuideline, @NonNull View BottomWhiteBackground,
      @NonNull Guideline EndGuideline, @NonNull Guideline StartGuideline,
      @NonNull Guideline TopGuideline, @NonNull TextView nextButton,
      @NonNull ImageView phoneImage, @NonNull TextView skipButton, @NonNull TextView summary,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.BottomGuideline = BottomGuideline;
    this.BottomWhiteBackground = BottomWhiteBackground;
    this.EndGuideline = EndGuideline;
    this.StartGuideline = StartGuideline;
    this.TopGuideline = TopGuideline;
    this.nextButton = nextButton;
    this.phoneImage = phoneImage;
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
  public static FragmentOnboardingChannelPushBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container and is attached
    // nowhere. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingChannelPushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the
    // parent, and the call returns the inflated root itself, not the parent. When attachToParent
    // is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_onboarding_channel_push, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingChannelPushBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is reported below.
    int id;
    // The lookup order decides which ID is reported. If both next_button and title are absent, the
    // block exits at next_button first, and the message names that one.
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

      id = R.id._end_guideline;
      Guideline EndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (EndGuideline == null) {
        break missingId;
      }

      id = R.id._start_guideline;
      Guideline StartGuideline = ViewBindings.findChildViewById(rootView, id);
      if (StartGuideline == null) {
        break missingId;
      }

      id = R.id._top_guideline;
      Guideline TopGuideline = ViewBindings.findChildViewById(rootView, id);
      if (TopGuideline == null) {
        break missingId;
      }

      id = R.id.next_button;
      TextView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.phone_image;
      ImageView phoneImage = ViewBindings.findChildViewById(rootView, id);
      if (phoneImage == null) {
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

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when all
      // ten children were found.
      return new FragmentOnboardingChannelPushBinding((ConstraintLayout) rootView, BottomGuideline,
          BottomWhiteBackground, EndGuideline, StartGuideline, TopGuideline, nextButton, phoneImage,
          skipButton, summary, title);
    }
    // getResourceName returns the full package:type/entry form, so a missing title yields a
    // message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
