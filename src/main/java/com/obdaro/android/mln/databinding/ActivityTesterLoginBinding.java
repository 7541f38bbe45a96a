/*
 * Gives typed access to the views of the activity_tester_login layout so callers avoid lookups by
 * ID. Both inflate overloads build the tree from the layout and end in bind. bind checks each
 * required child, wraps the login_root subtree in its own LoginLayoutBinding, and returns an
 * object whose getRoot is the same view it was given.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ActivityTesterLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, because bind uses the root view for both fields.
   */
  @NonNull
  public final FrameLayout activityRoot;

  @NonNull
  public final TextView loadingTitle;

  @NonNull
  public final LoginLayoutBinding loginRoot;

  private ActivityTesterLoginBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityRoot, @NonNull TextView loadingTitle,
      @NonNull LoginLayoutBinding loginRoot) {
    this.rootView = rootView;
    this.activityRoot = activityRoot;
    this.loadingTitle = loadingTitle;
    this.loginRoot = loginRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTesterLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTesterLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false so the inflater can take layout params from it
    // without adding the view; adding is done by hand below, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_tester_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTesterLoginBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a FrameLayout fails with
      // ClassCastException instead of the missing-view message.
      FrameLayout activityRoot = (FrameLayout) rootView;

      id = R.id.loading_title;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      id = R.id.login_root;
      View loginRoot = ViewBindings.findChildViewById(rootView, id);
      if (loginRoot == null) {
        break missingId;
      }
      // The nested binding is built from the found login_root view, and this object keeps it in
      // place of the raw view.
      LoginLayoutBinding binding_loginRoot = LoginLayoutBinding.bind(loginRoot);

      return new ActivityTesterLoginBinding((FrameLayout) rootView, activityRoot, loadingTitle,
          binding_loginRoot);
    }
    // id still holds the last ID tried, so a missing login_root gives a message ending in its
    // package-qualified name, like ...:id/login_root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
