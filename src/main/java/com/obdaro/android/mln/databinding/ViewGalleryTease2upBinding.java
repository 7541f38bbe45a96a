/*
 * Binds a two-image gallery tease card with a CardView root, two shaped images and an inner
 * ConstraintLayout. The inflate overloads build the layout and hand its root to bind. bind
 * resolves image1, image2 and tease_root in that order and throws with the resource name of the
 * first id that yields no view. It mirrors the 1up binding with one more image field.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewGalleryTease2upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShapeableImageView image1;

  @NonNull
  public final ShapeableImageView image2;

  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease2upBinding(@NonNull CardView rootView, @NonNull ShapeableImageView image1,
      @NonNull ShapeableImageView image2, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.image1 = image1;
    this.image2 = image2;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease2upBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached card, leaving its placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease2upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but inflation does not attach; attaching happens next, so
    // the card, not the parent, is bound.
    View root = inflater.inflate(R.layout.view_gallery_tease_2up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease2upBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image1;
      ShapeableImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      // Each lookup runs only after the previous one succeeds, so with image1 present and image2
      // absent the message names image2.
      ShapeableImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = ViewBindings.findChildViewById(rootView, id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The CardView cast comes after all lookups; a root of another class throws
      // ClassCastException here.
      return new ViewGalleryTease2upBinding((CardView) rootView, image1, image2, teaseRoot);
    }
    // id holds whichever of the three ids broke out, and getResourceName renders it as
    // package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
