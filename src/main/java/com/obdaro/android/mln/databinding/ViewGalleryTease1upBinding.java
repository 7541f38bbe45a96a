/*
 * Binds a single-image gallery tease card: a CardView root holding one shaped image and an inner
 * ConstraintLayout. inflate builds the layout, optionally adds it to a parent, and passes the root
 * to bind. bind looks up image1, then tease_root, and throws naming the first one missing. The
 * 2up, 3up and 4up bindings repeat this pattern with more images.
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

public final class ViewGalleryTease1upBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShapeableImageView image1;

  /**
   * An inner layout found by id inside the card, distinct from the card root itself.
   */
  @NonNull
  public final ConstraintLayout teaseRoot;

  private ViewGalleryTease1upBinding(@NonNull CardView rootView,
      @NonNull ShapeableImageView image1, @NonNull ConstraintLayout teaseRoot) {
    this.rootView = rootView;
    this.image1 = image1;
    this.teaseRoot = teaseRoot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTease1upBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTease1upBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation stays detached so the returned view is the card. addView then attaches it when
    // asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_gallery_tease_1up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTease1upBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image1;
      ShapeableImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.tease_root;
      // Looked up only after image1 succeeds; if both are missing, image1 is the id reported.
      ConstraintLayout teaseRoot = ViewBindings.findChildViewById(rootView, id);
      if (teaseRoot == null) {
        break missingId;
      }

      // The root is cast to CardView at construction; a root of another class throws
      // ClassCastException.
      return new ViewGalleryTease1upBinding((CardView) rootView, image1, teaseRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
