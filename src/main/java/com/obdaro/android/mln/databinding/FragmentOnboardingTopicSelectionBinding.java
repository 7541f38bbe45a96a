/*
 * Keeps typed references to the three required views of
 * R.layout.fragment_onboarding_topic_selection: a FrameLayout container and two TextViews. inflate
 * builds the tree and hands its root to bind, which resolves each ID in turn and builds the
 * binding only when all three are present. Otherwise it throws a NullPointerException carrying the
 * resource name of the first ID not found. The fields are final and public, so callers read the
 * views directly for the life of the binding.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentOnboardingTopicSelectionBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ConstraintLayout, matching the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView fragmentOnboardingTopicSelectionBackButton;

  @NonNull
  public final TextView fragmentOnboardingTopicSelectionNextButton;

  /**
   * Reached only through bind, after all three lookups have succeeded.
   */
  private FragmentOnboardingTopicSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentContainer,
      @NonNull TextView fragmentOnboardingTopicSelectionBackButton,
      @NonNull TextView fragmentOnboardingTopicSelectionNextButton) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.fragmentOnboardingTopicSelectionBackButton = fragmentOnboardingTopicSelectionBackButton;
    this.fragmentOnboardingTopicSelectionNextButton = fragmentOnboardingTopicSelectionNextButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingTopicSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingTopicSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attaching happens in the next step, and that
    // step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_onboarding_topic_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingTopicSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is reported below.
    int id;
    // Checks run in this order: container, back button, next button. If the container is absent,
    // the two buttons are never looked up, and the error names fragment_container.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_onboarding_topic_selection_back_button;
      TextView fragmentOnboardingTopicSelectionBackButton = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOnboardingTopicSelectionBackButton == null) {
        break missingId;
      }

      id = R.id.fragment_onboarding_topic_selection_next_button;
      TextView fragmentOnboardingTopicSelectionNextButton = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOnboardingTopicSelectionNextButton == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException, after the three
      // children were found.
      return new FragmentOnboardingTopicSelectionBinding((ConstraintLayout) rootView,
          fragmentContainer, fragmentOnboardingTopicSelectionBackButton,
          fragmentOnboardingTopicSelectionNextButton);
    }
    // id still holds the value set just before the failed lookup, so this names exactly the view
    // that stopped the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
