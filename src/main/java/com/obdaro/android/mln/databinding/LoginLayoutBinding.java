/*
 * Both inflate overloads end in bind, which finds the three form views by id under the given root.
 * A missing view fails at once with its resource name, so no later code needs a null check.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

/**
 * Holds the views of login_layout (the e-mail/password form); every field is non-null once bind
 * returns.
 */
public final class LoginLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText loginPassword;

  @NonNull
  public final Button loginSubmit;

  @NonNull
  public final EditText loginUsername;

  private LoginLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText loginPassword,
      @NonNull Button loginSubmit, @NonNull EditText loginUsername) {
    this.rootView = rootView;
    this.loginPassword = loginPassword;
    this.loginSubmit = loginSubmit;
    this.loginUsername = loginUsername;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's layout params from XML are not applied, and the view is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that the call returns the layout's root rather than the
    // parent, then attaches by hand below; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    // When attachToParent is true, the parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.login_password;
      EditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_submit;
      Button loginSubmit = ViewBindings.findChildViewById(rootView, id);
      if (loginSubmit == null) {
        break missingId;
      }

      id = R.id.login_username;
      EditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }

      // The cast requires login_layout's root to be a LinearLayout, and any other root throws
      // ClassCastException here.
      return new LoginLayoutBinding((LinearLayout) rootView, loginPassword, loginSubmit,
          loginUsername);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
