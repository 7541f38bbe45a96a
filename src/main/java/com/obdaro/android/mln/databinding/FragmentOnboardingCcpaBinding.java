/*
 * Binds an onboarding consent layout, a ConstraintLayout root with a title, summary, consent text,
 * an accept label, a see-policy label and a background view, to typed fields. inflate loads the
 * layout. bind finds all six children by id and throws with the first missing id's name if any
 * lookup fails. Once built, the instance only holds references; reacting to accept or seePolicy is
 * left to code that uses the binding.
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

public final class FragmentOnboardingCcpaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the id _bottom_white_background and typed as a plain View, so only View methods are
   * available without a cast.
   */
  @NonNull
  public final View BottomWhiteBackground;

  /**
   * accept and seePolicy are TextViews, not Buttons, so any tap handling is attached to these text
   * views by the code using this binding.
   */
  @NonNull
  public final TextView accept;

  @NonNull
  public final TextView fragmentOnboardingCcpaConsentText;

  @NonNull
  public final TextView seePolicy;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Private; only bind constructs instances, after all six lookups have succeeded.
   */
  private FragmentOnboardingCcpaBinding(@NonNull ConstraintLayout rootView,
      @NonNull View BottomWhiteBackground, @NonNull TextView accept,
      @NonNull TextView fragmentOnboardingCcpaConsentText, @NonNull TextView seePolicy,
      @NonNull TextView summary, @NonNull TextView title) {
    this.rootView = rootView;
    this.BottomWhiteBackground = BottomWhiteBackground;
    this.accept = accept;
    this.fragmentOnboardingCcpaConsentText = fragmentOnboardingCcpaConsentText;
    this.seePolicy = seePolicy;
    this.summary = summary;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingCcpaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingCcpaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params while attaching stays false, so bind receives the
    // ConstraintLayout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_onboarding_ccpa, parent, false);
    // Manual attachment; a null parent with attachToParent true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingCcpaBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the view that was not found.
    int id;
    // Lookups run _bottom_white_background, accept, the consent text, see_policy, summary, then
    // title. id is reassigned before each, so a break reports the first view that was missing.
    missingId: {
      id = R.id._bottom_white_background;
      View BottomWhiteBackground = ViewBindings.findChildViewById(rootView, id);
      if (BottomWhiteBackground == null) {
        break missingId;
      }

      id = R.id.accept;
      TextView accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.fragment_onboarding_ccpa_consent_text;
      TextView fragmentOnboardingCcpaConsentText = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOnboardingCcpaConsentText == null) {
        break missingId;
      }

      id = R.id.see_policy;
      TextView seePolicy = ViewBindings.findChildViewById(rootView, id);
      if (seePolicy == null) {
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

      // The root cast is unchecked; a layout whose root is not a ConstraintLayout fails here with
      // a ClassCastException.
      return new FragmentOnboardingCcpaBinding((ConstraintLayout) rootView,
          BottomWhiteBackground, accept, fragmentOnboardingCcpaConsentText, seePolicy, summary,
          title);
    }
    // Builds a readable message from the failed id, for example a name ending in id/title when the
    // title view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
