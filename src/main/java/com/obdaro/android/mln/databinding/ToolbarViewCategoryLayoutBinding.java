/*
 * Binds the category toolbar layout to typed fields for its title, tabs, toolbar and frame.
 * inflate makes the tree and hands its root to bind. bind checks each child in a fixed order and
 * returns the holder only when all are found; otherwise it throws, naming the first missing id.
 * The root must be an AppBarLayout and is stored both as rootView and as appbar.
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

public final class ToolbarViewCategoryLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final TextView Title;

  /**
   * Same object as rootView, since bind reuses the cast root instead of searching below it.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TabLayout navigationTabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  private ToolbarViewCategoryLayoutBinding(@NonNull AppBarLayout rootView, @NonNull TextView Title,
      @NonNull AppBarLayout appbar, @NonNull TabLayout navigationTabs, @NonNull Toolbar toolbar,
      @NonNull FrameLayout toolbarFrame) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.navigationTabs = navigationTabs;
    this.toolbar = toolbar;
    this.toolbarFrame = toolbarFrame;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the add below does it instead. Calling with
    // attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.toolbar_view_category_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarViewCategoryLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Lookups run title, root cast, tabs, toolbar, frame. A missing title is reported before a
      // wrongly typed root can throw ClassCastException.
      id = R.id._title;
      TextView Title = ViewBindings.findChildViewById(rootView, id);
      if (Title == null) {
        break missingId;
      }

      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.navigation_tabs;
      // Only descendants of rootView are searched. A view with this id but another class fails the
      // cast on assignment.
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

      return new ToolbarViewCategoryLayoutBinding((AppBarLayout) rootView, Title, appbar,
          navigationTabs, toolbar, toolbarFrame);
    }
    // For example, if the tabs and toolbar exist but toolbar_frame does not, the break leaves id
    // at toolbar_frame and getResourceName turns it into the full name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
