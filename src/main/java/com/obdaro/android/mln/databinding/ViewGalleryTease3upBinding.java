/*
 * Binds a three-image gallery tease card: a CardView root, three shaped images and an inner
 * ConstraintLayout. inflate builds the layout, may attach it to a parent, and passes the root to
 * bind. bind resolves image1, image2, image3 and tease_root in sequence. It stops at the first
 * absent view and throws a NullPointerException that carries that id's resource name.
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

public final class ViewGalleryTease3upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShapeableImageView image1;

  @NonNull
  public final ShapeableImageView image2;

  @NonNull
  public final ShapeableImageView image3;

  /**
   * Looked up inside the card like the images, so it is a separate view from rootView.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease3upBinding(@NonNull CardView rootView, @NonNull ShapeableImageView image1,
      @NonNull ShapeableImageView image2, @NonNull ShapeableImageView image3,
      @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease3upBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease3upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the card is what bind receives. When attachToParent is true the parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.view_gallery_tease_3up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease3upBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image1;
      // The found view is cast to ShapeableImageView on assignment, so a view of a different class
      // under this id throws ClassCastException.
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
      // With image1 and image2 found, a missing image3 breaks out with id set to R.id.image3, so
      // tease_root is never checked.
      ShapeableImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.tease_root;
      ConstraintLayout teaseRoot = ViewBindings.findChildViewById(rootView, id);
      if (teaseRoot == null) {
        break missingId;
      }

      // All four children are non-null here, matching the @NonNull fields.
      return new ViewGalleryTease3upBinding((CardView) rootView, image1, image2, image3, teaseRoot);
    }
    // The resource name of the failed id, of the form package:id/name, completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
