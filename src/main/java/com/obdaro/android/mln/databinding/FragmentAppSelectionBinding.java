/*
 * Binds the fragment_app_selection layout, a FrameLayout root with an AlwaysCompleteTextView, a
 * plain View with id popup_space and a ProgressBar. Inflating goes through bind, which finds all
 * three by id in that order and either returns a binding with every field set or throws naming the
 * first one missing.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AlwaysCompleteTextView;

public final class FragmentAppSelectionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AlwaysCompleteTextView enterAppName;

  @NonNull
  public final View popupSpace;

  @NonNull
  public final ProgressBar progress;

  /**
   * Only bind calls this, after its null checks.
   */
  private FragmentAppSelectionBinding(@NonNull FrameLayout rootView,
      @NonNull AlwaysCompleteTextView enterAppName, @NonNull View popupSpace,
      @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.enterAppName = enterAppName;
    this.popupSpace = popupSpace;
    this.progress = progress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the result is this layout's root; when attachToParent is true the
    // next line adds it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_app_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Breaking out leaves id at the failed lookup; with enter_app_name present and popup_space
    // absent, the message names popup_space.
    missingId: {
      id = R.id.enter_app_name;
      AlwaysCompleteTextView enterAppName = ViewBindings.findChildViewById(rootView, id);
      if (enterAppName == null) {
        break missingId;
      }

      id = R.id.popup_space;
      // Typed as plain View, so any view carrying the popup_space id satisfies the check.
      View popupSpace = ViewBindings.findChildViewById(rootView, id);
      if (popupSpace == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new FragmentAppSelectionBinding((FrameLayout) rootView, enterAppName, popupSpace,
          progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
