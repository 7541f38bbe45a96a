/*
 * Maps the nine required views of R.layout.fragment_simple_ugc to final public fields: text views,
 * images, a Button and four guidelines. inflate builds the tree and hands its root to bind. bind
 * resolves each ID in a fixed order and constructs the binding only if every one is found. The
 * first missing ID ends the lookups and is reported by resource name in a NullPointerException, so
 * callers never receive a binding with a null view.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentSimpleUgcBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView explanationView;

  @NonNull
  public final ImageView imageBackground;

  @NonNull
  public final Button launchButton;

  @NonNull
  public final Guideline leftBackgroundGuide;

  @NonNull
  public final Guideline leftEmailGuide;

  @NonNull
  public final ImageView mailIcon;

  @NonNull
  public final Guideline rightBackgroundGuide;

  @NonNull
  public final Guideline rightEmailGuide;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances exist only after bind has found all nine views.
   */
  private FragmentSimpleUgcBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView explanationView, @NonNull ImageView imageBackground,
      @NonNull Button launchButton, @NonNull Guideline leftBackgroundGuide,
      @NonNull Guideline leftEmailGuide, @NonNull ImageView mailIcon,
      @NonNull Guideline rightBackgroundGuide, @NonNull Guideline rightEmailGuide,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.explanationView = explanationView;
    this.imageBackground = imageBackground;
    this.launchButton = launchButton;
    this.leftBackgroundGuide = leftBackgroundGuide;
    this.leftEmailGuide = leftEmailGuide;
    this.mailIcon = mailIcon;
    this.rightBackgroundGuide = rightBackgroundGuide;
    this.rightEmailGuide = rightEmailGuide;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSimpleUgcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSimpleUgcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, shapes the layout params. Attaching happens next and needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_simple_ugc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSimpleUgcBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is reported below.
    int id;
    // Checks follow the order below, and the first absent view is the one reported. If
    // launch_button and title are both missing, the error names launch_button.
    missingId: {
      id = R.id.explanation_view;
      TextView explanationView = ViewBindings.findChildViewById(rootView, id);
      if (explanationView == null) {
        break missingId;
      }

      id = R.id.image_background;
      ImageView imageBackground = ViewBindings.findChildViewById(rootView, id);
      if (imageBackground == null) {
        break missingId;
      }

      id = R.id.launch_button;
      // The view with this ID must be a Button; any other class makes this assignment throw
      // ClassCastException instead of taking the missing-ID path.
      Button launchButton = ViewBindings.findChildViewById(rootView, id);
      if (launchButton == null) {
        break missingId;
      }

      id = R.id.left_background_guide;
      Guideline leftBackgroundGuide = ViewBindings.findChildViewById(rootView, id);
      if (leftBackgroundGuide == null) {
        break missingId;
      }

      id = R.id.left_email_guide;
      Guideline leftEmailGuide = ViewBindings.findChildViewById(rootView, id);
      if (leftEmailGuide == null) {
        break missingId;
      }

      id = R.id.mail_icon;
      ImageView mailIcon = ViewBindings.findChildViewById(rootView, id);
      if (mailIcon == null) {
        break missingId;
      }

      id = R.id.right_background_guide;
      Guideline rightBackgroundGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightBackgroundGuide == null) {
        break missingId;
      }

      id = R.id.right_email_guide;
      Guideline rightEmailGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightEmailGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All nine children were found; the cast can still fail with ClassCastException if the root
      // is not a ConstraintLayout.
      return new FragmentSimpleUgcBinding((ConstraintLayout) rootView, explanationView,
          imageBackground, launchButton, leftBackgroundGuide, leftEmailGuide, mailIcon,
          rightBackgroundGuide, rightEmailGuide, title);
    }
    // id keeps the value from the lookup that returned null, and its package:type/entry name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
