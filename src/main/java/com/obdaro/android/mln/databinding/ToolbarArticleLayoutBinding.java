/*
 * Wraps toolbar_article_layout, an AppBarLayout root with a title TextView and a Toolbar.
 * Inflation creates the app bar unattached, optionally adds it to a parent, and hands it to bind.
 * bind looks up the title and then the toolbar, casting the root to AppBarLayout between the two.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ToolbarArticleLayoutBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Capitalised field bound to the view with ID _title, not to one with ID Title.
   */
  @NonNull
  public final TextView Title;

  /**
   * The root itself, the same object as rootView, taken from the cast in bind.
   */
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarArticleLayoutBinding(@NonNull AppBarLayout rootView, @NonNull TextView Title,
      @NonNull AppBarLayout appbar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.Title = Title;
    this.appbar = appbar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarArticleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarArticleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the app bar rather than the parent because attachment is never left to the inflater.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.toolbar_article_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarArticleLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id._title;
      TextView _title = ViewBindings.findChildViewById(rootView, id);
      if (_title == null) {
        break missingId;
      }

      // A root that is not an AppBarLayout throws ClassCastException here, before toolbar is
      // checked.
      AppBarLayout appbar = (AppBarLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ToolbarArticleLayoutBinding((AppBarLayout) rootView, _title, appbar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout with _title but no toolbar reaches here with id equal to R.id.toolbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
