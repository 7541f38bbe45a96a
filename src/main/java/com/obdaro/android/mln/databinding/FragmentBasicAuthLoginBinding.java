/*
 * Binds the login layout's root and eight child views to typed fields, so callers reach the icon,
 * assist text, username and password fields, progress bar and login button without id lookups.
 * Either inflate overload loads the layout and passes its root to bind. bind resolves each child
 * by id and builds the object only when all eight are found. A missing child stops binding with an
 * exception naming that id, so no field is null once an instance exists.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentBasicAuthLoginBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given view to
   * ConstraintLayout, so a layout with another root type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView assistText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final View outline;

  @NonNull
  public final View outlineDivider;

  @NonNull
  public final EditText password;

  @NonNull
  public final ContentLoadingProgressBar progress;

  @NonNull
  public final EditText username;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private FragmentBasicAuthLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView appIcon, @NonNull TextView assistText, @NonNull Button loginButton,
      @NonNull View outline, @NonNull View outlineDivider, @NonNull EditText password,
      @NonNull ContentLoadingProgressBar progress, @NonNull EditText username) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.assistText = assistText;
    this.loginButton = loginButton;
    this.outline = outline;
    this.outlineDivider = outlineDivider;
    this.password = password;
    this.progress = progress;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so its layout params are applied to the root, but attaching is left
    // false so that inflate returns the layout root itself rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_basic_auth_login, parent, false);
    // Attaching by hand needs a non-null parent; with attachToParent true and a null parent this
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBasicAuthLoginBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the view that was not found.
    int id;
    // Views are looked up in a fixed order, app_icon first and username last, and id always holds
    // the id being checked. After a break it names the first absent view: a layout lacking only
    // password reports password, and progress and username are never searched.
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.assist_text;
      TextView assistText = ViewBindings.findChildViewById(rootView, id);
      if (assistText == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.outline;
      View outline = ViewBindings.findChildViewById(rootView, id);
      if (outline == null) {
        break missingId;
      }

      id = R.id.outline_divider;
      View outlineDivider = ViewBindings.findChildViewById(rootView, id);
      if (outlineDivider == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress;
      ContentLoadingProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new FragmentBasicAuthLoginBinding((ConstraintLayout) rootView, appIcon, assistText,
          loginButton, outline, outlineDivider, password, progress, username);
    }
    // Turns the numeric id into its resource name, of the form package:id/entry, so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
