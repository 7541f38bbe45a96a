/*
 * Holds the home screen divider layout. It exposes no child views, so the binding carries only its
 * ConstraintLayout root, ready to be added to a screen.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class ViewHomeScreenDividerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ViewHomeScreenDividerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomeScreenDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHomeScreenDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `parent` only supplies layout params. It must be non-null when `attachToParent` is true,
    // because `addView` is called on it.
    View root = inflater.inflate(R.layout.view_home_screen_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomeScreenDividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Past the null check, the only remaining failure is a ClassCastException if the root is not a
    // ConstraintLayout.
    return new ViewHomeScreenDividerBinding((ConstraintLayout) rootView);
  }
}
