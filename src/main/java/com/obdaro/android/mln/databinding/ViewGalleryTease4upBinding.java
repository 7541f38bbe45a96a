/*
 * Binds a four-image gallery tease card with a CardView root, four shaped images and an inner
 * ConstraintLayout. A caller either inflates the layout, optionally attaching it to a parent, or
 * binds an existing view; both paths end in bind. bind resolves image1 through image4 and then
 * tease_root, one after another. The first lookup that returns null stops the sequence, and its
 * id's resource name goes into the thrown NullPointerException, so each call reports at most one
 * missing view.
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

public final class ViewGalleryTease4upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShapeableImageView image1;

  @NonNull
  public final ShapeableImageView image2;

  @NonNull
  public final ShapeableImageView image3;

  @NonNull
  public final ShapeableImageView image4;

  /**
   * Found by id inside the card, unlike rootView, which is the card itself.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease4upBinding(@NonNull CardView rootView,
      @NonNull ShapeableImageView image1, @NonNull ShapeableImageView image2,
      @NonNull ShapeableImageView image3, @NonNull ShapeableImageView image4,
      @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.image4 = image4;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease4upBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a card that is not yet placed in any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease4upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching gives the card matching layout params while still
    // returning the card. addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_gallery_tease_4up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease4upBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image1;
      // findChildViewById does not match the root itself, so these ids must be on views inside the
      // card.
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
      // image4 is checked only after the first three succeed; if image2 and image4 are both
      // missing, the message names image2.
      ShapeableImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = ViewBindings.findChildViewById(rootView, id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The root is cast to CardView here, after every lookup has passed; a root of another class
      // throws ClassCastException.
      return new ViewGalleryTease4upBinding((CardView) rootView, image1, image2, image3, image4,
          teaseRoot);
    }
    // id still holds the id of the failed lookup when control leaves the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
