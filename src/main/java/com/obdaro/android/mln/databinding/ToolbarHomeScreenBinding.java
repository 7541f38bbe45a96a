/*
 * Wraps toolbar_home_screen, an AppBarLayout root whose single required child is a ComposeView
 * with ID home_screen_toolbar. Both inflate overloads end in bind, which checks that child and
 * then casts the root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarHomeScreenBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * ComposeView slot inside the app bar; bind only checks that it exists.
   */
  @NonNull
  public final ComposeView homeScreenToolbar;

  private ToolbarHomeScreenBinding(@NonNull AppBarLayout rootView,
      @NonNull ComposeView homeScreenToolbar) {
    this.rootView = rootView;
    this.homeScreenToolbar = homeScreenToolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarHomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarHomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflating so the returned root is the app bar.
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.toolbar_home_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarHomeScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.home_screen_toolbar;
      ComposeView homeScreenToolbar = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenToolbar == null) {
        break missingId;
      }

      // The cast happens only after the lookup succeeds, so a wrong root type with the child
      // present throws ClassCastException here.
      return new ToolbarHomeScreenBinding((AppBarLayout) rootView, homeScreenToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The only ID that can reach this line is home_screen_toolbar, since id is set nowhere else.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
