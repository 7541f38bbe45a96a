/*
 * Binds the toolbar layout to typed, non-null view fields. inflate builds the view tree and passes
 * its root to bind. bind looks up each required child by id, then either builds the holder or
 * throws, naming the first id it could not find. The root must be an AppBarLayout and is kept
 * twice, as rootView and as appbar, while the tabs, toolbar, frame and title are found among its
 * descendants.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ToolbarLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Same object as rootView: bind assigns the cast root here instead of searching for it.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TabLayout navigationTabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarLayoutBinding(@NonNull AppBarLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull TabLayout navigationTabs, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarFrame, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.navigationTabs = navigationTabs;
    this.toolbar = toolbar;
    this.toolbarFrame = toolbarFrame;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout params from a container, and the
    // returned tree is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. parent only shapes the root's layout params, and
    // attaching is done just below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // A root that is not an AppBarLayout throws ClassCastException here, before any child is
      // checked.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.navigation_tabs;
      // The search covers only views below rootView, so the root never matches itself. A match of
      // the wrong class fails the cast on assignment.
      TabLayout navigationTabs = ViewBindings.findChildViewById(rootView, id);
      if (navigationTabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_frame;
      FrameLayout toolbarFrame = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFrame == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new ToolbarLayoutBinding((AppBarLayout) rootView, appbar, navigationTabs, toolbar,
          toolbarFrame, toolbarTitle);
    }
    // Reached only through a break, so id holds the first failed lookup. For example, with
    // toolbar_frame absent, the tabs and toolbar are found, id is left at toolbar_frame, and its
    // full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
