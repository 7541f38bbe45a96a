/*
 * Exposes the two Guideline views of stream_content_inset_guideline, inset_left and inset_right.
 * Unlike the card bindings, inflate puts the layout straight into a required parent and binds that
 * parent. The parent becomes the binding's root, so the guidelines are found anywhere under it.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class StreamContentInsetGuidelineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Guideline insetLeft;

  @NonNull
  public final Guideline insetRight;

  private StreamContentInsetGuidelineBinding(@NonNull View rootView,
      @NonNull Guideline insetLeft, @NonNull Guideline insetRight) {
    this.rootView = rootView;
    this.insetLeft = insetLeft;
    this.insetRight = insetRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamContentInsetGuidelineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check is explicit because the binding's root is parent itself. The exception message
    // names the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so there is no attachToParent
    // choice and no single-argument overload.
    inflater.inflate(R.layout.stream_content_inset_guideline, parent);
    return bind(parent);
  }

  @NonNull
  public static StreamContentInsetGuidelineBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.inset_left;
      Guideline insetLeft = ViewBindings.findChildViewById(rootView, id);
      if (insetLeft == null) {
        break missingId;
      }

      id = R.id.inset_right;
      Guideline insetRight = ViewBindings.findChildViewById(rootView, id);
      if (insetRight == null) {
        break missingId;
      }

      // rootView is whatever was passed in, kept as a plain View with no cast, so bind accepts any
      // container holding both guidelines.
      return new StreamContentInsetGuidelineBinding(rootView, insetLeft, insetRight);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If only inset_right is missing, id still holds R.id.inset_right and its resource name ends
    // the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
