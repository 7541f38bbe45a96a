/*
 * Gives typed access to the five-image gallery tease card. `inflate` builds the layout and passes
 * its root to `bind`. `bind` looks up each required child by id. It either returns a binding whose
 * public fields hold those views, or throws an exception naming the first view it could not find.
 * Callers then reach the card, its guideline, the five shaped images and the inner
 * ConstraintLayout without repeating the lookups.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewGalleryTease5upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Guideline ViewGalleryTease5upGuideline;

  @NonNull
  public final ShapeableImageView image1;

  @NonNull
  public final ShapeableImageView image2;

  @NonNull
  public final ShapeableImageView image3;

  @NonNull
  public final ShapeableImageView image4;

  @NonNull
  public final ShapeableImageView image5;

  @NonNull
  public final ConstraintLayout teaseRoot;

  /**
   * The constructor is private, so instances come only from `bind`, and only after every lookup
   * has succeeded.
   */
  private ViewGalleryTease5upBinding(@NonNull CardView rootView,
      @NonNull Guideline ViewGalleryTease5upGuideline, @NonNull ShapeableImageView image1,
      @NonNull ShapeableImageView image2, @NonNull ShapeableImageView image3,
      @NonNull ShapeableImageView image4, @NonNull ShapeableImageView image5,
      @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.ViewGalleryTease5upGuideline = ViewGalleryTease5upGuideline;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.image5 = image5;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease5upBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays detached until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease5upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes `inflate` return the card itself rather than `parent`, which only
    // supplies layout params. Attaching separately below means `bind` always receives the card.
    View root = inflater.inflate(R.layout.view_gallery_tease_5up, parent, false);
    // When `attachToParent` is true, `parent` must be non-null; otherwise `addView` throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease5upBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block. At that point `id` still holds the id
    // being searched for, which the error path below uses.
    missingId: {
      id = R.id._view_gallery_tease_5up_guideline;
      Guideline ViewGalleryTease5upGuideline = ViewBindings.findChildViewById(rootView, id);
      if (ViewGalleryTease5upGuideline == null) {
        break missingId;
      }

      id = R.id.image1;
      ShapeableImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      ShapeableImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      ShapeableImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.image4;
      ShapeableImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.image5;
      ShapeableImageView image5 = ViewBindings.findChildViewById(rootView, id);
      if (image5 == null) {
        break missingId;
      }

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = ViewBindings.findChildViewById(rootView, id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The cast expects the layout root to be a CardView. Any other root type throws a
      // ClassCastException.
      return new ViewGalleryTease5upBinding((CardView) rootView, ViewGalleryTease5upGuideline,
          image1, image2, image3, image4, image5, teaseRoot);
    }
    // Example: if `image3` is absent, the chain stops at its check with `id` set to `R.id.image3`.
    // The message then ends with the full resource name, such as the package followed by
    // ":id/image3". The views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
