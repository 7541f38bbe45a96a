/*
 * Gives typed handles to the eight named views of the app_open_dialog_fragment layout: an ad image
 * inside a card, an arrow, header and gesture-hint texts, a scrollable area, and a call-to-action
 * and a skip button. Both inflate overloads build the tree and defer to bind. bind looks up the
 * children in the same order as the constructor takes them and stops on the first one that is
 * absent. The root FrameLayout is private and can be reached only through getRoot.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class AppOpenDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView adImage;

  @NonNull
  public final CardView adlayout;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final TextView gestureHint;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout scrollableArea;

  @NonNull
  public final Button skipButton;

  /**
   * Private, so every instance comes from bind with all eight references already found and
   * non-null.
   */
  private AppOpenDialogFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView adImage, @NonNull CardView adlayout, @NonNull ImageView arrow,
      @NonNull Button ctaButton, @NonNull TextView gestureHint, @NonNull TextView headerText,
      @NonNull RelativeLayout scrollableArea, @NonNull Button skipButton) {
    this.rootView = rootView;
    this.adImage = adImage;
    this.adlayout = adlayout;
    this.arrow = arrow;
    this.ctaButton = ctaButton;
    this.gestureHint = gestureHint;
    this.headerText = headerText;
    this.scrollableArea = scrollableArea;
    this.skipButton = skipButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppOpenDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppOpenDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params without attaching; attaching with a null parent below throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.app_open_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppOpenDialogFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // IDs in this layout mix forms such as adImage and header_text, and each is looked up
      // exactly as declared, so renaming one in the layout needs the matching R.id here.
      id = R.id.adImage;
      ImageView adImage = ViewBindings.findChildViewById(rootView, id);
      if (adImage == null) {
        break missingId;
      }

      id = R.id.adlayout;
      // The declared CardView type must match the layout element, or this assignment throws
      // ClassCastException instead of giving the missing-view message.
      CardView adlayout = ViewBindings.findChildViewById(rootView, id);
      if (adlayout == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.ctaButton;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.gestureHint;
      TextView gestureHint = ViewBindings.findChildViewById(rootView, id);
      if (gestureHint == null) {
        break missingId;
      }

      // This lookup comes after gestureHint, so when both are missing only gestureHint is
      // reported.
      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.scrollable_area;
      RelativeLayout scrollableArea = ViewBindings.findChildViewById(rootView, id);
      if (scrollableArea == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned views. The arguments follow the constructor's
      // parameter order, and the two Buttons share a type, so swapping them would still compile.
      return new AppOpenDialogFragmentBinding((FrameLayout) rootView, adImage, adlayout, arrow,
          ctaButton, gestureHint, headerText, scrollableArea, skipButton);
    }
    // Example: if skipButton is the only absent view, the seven earlier lookups succeed, id ends
    // at R.id.skipButton, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
