/*
 * Wraps a layout whose root is itself a shaped image. `bind` does no child lookup; it only checks
 * for null and casts the root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewGalleryTeaseScrollImgBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  @NonNull
  public final ShapeableImageView image1;

  private ViewGalleryTeaseScrollImgBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView image1) {
    this.rootView = rootView;
    this.image1 = image1;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `parent` gives layout params only. Attachment happens afterwards, so `bind` receives the
    // image view rather than `parent`.
    View root = inflater.inflate(R.layout.view_gallery_tease_scroll_img, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTeaseScrollImgBinding bind(@NonNull View rootView) {
    // A null root fails here with the message "rootView", before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // `image1` and the root are the same object, so `getRoot()` and `image1` are interchangeable.
    // A root of any other type throws a ClassCastException.
    ShapeableImageView image1 = (ShapeableImageView) rootView;

    return new ViewGalleryTeaseScrollImgBinding((ShapeableImageView) rootView, image1);
  }
}
