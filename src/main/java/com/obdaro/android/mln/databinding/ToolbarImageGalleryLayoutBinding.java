/*
 * Wraps toolbar_image_gallery_layout, an AppBarLayout root with a _title TextView, a Toolbar and a
 * FrameLayout. bind resolves _title, casts the root, then resolves toolbar and toolbar_frame,
 * throwing on the first ID it cannot find. The inflate overloads only create the view and feed it
 * to bind.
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

public final class ToolbarImageGalleryLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Named Title but filled from the view with ID _title.
   */
  @NonNull
  public final TextView Title;

  /**
   * Same object as rootView, taken from the cast in bind.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout toolbarFrame;

  private ToolbarImageGalleryLayoutBinding(@NonNull AppBarLayout rootView, @NonNull TextView Title,
      @NonNull AppBarLayout appbar, @NonNull Toolbar toolbar, @NonNull FrameLayout toolbarFrame) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.toolbar = toolbar;
    this.toolbarFrame = toolbarFrame;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true it must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.toolbar_image_gallery_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarImageGalleryLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id._title;
      TextView _title = ViewBindings.findChildViewById(rootView, id);
      if (_title == null) {
        break missingId;
      }

      // The cast sits after the _title lookup and before toolbar and toolbar_frame. So with a
      // wrong root type, a ClassCastException is thrown and the missing-view error for those two
      // is never reached.
      AppBarLayout appbar = (AppBarLayout) rootView;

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

      return new ToolbarImageGalleryLayoutBinding((AppBarLayout) rootView, _title, appbar, toolbar,
          toolbarFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For instance, a layout lacking only toolbar_frame reaches here with id equal to
    // R.id.toolbar_frame, and the message names it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
