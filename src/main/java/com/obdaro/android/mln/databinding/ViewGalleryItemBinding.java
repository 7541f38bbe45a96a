/*
 * Wraps a gallery item layout made of an aspect image view and author and description text views
 * under a ConstraintLayout root. Callers get an instance from inflate, which builds the layout and
 * may attach it, or from bind on an existing view. bind resolves the three children in order and
 * throws, naming the first id it cannot find. The image field is typed as AspectImageView, so the
 * view under that id must be of that class.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.AspectImageView;

public final class ViewGalleryItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as AspectImageView, so bind casts the lookup result to that type on assignment.
   */
  @NonNull
  public final AspectImageView image;

  @NonNull
  public final TextView viewGalleryItemAuthorText;

  @NonNull
  public final TextView viewGalleryItemImageDescription;

  private ViewGalleryItemBinding(@NonNull ConstraintLayout rootView, @NonNull AspectImageView image,
      @NonNull TextView viewGalleryItemAuthorText,
      @NonNull TextView viewGalleryItemImageDescription) {
    this.rootView = rootView;
    this.image = image;
    this.viewGalleryItemAuthorText = viewGalleryItemAuthorText;
    this.viewGalleryItemImageDescription = viewGalleryItemImageDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is done separately so that the root, not
    // the parent, goes to bind.
    View root = inflater.inflate(R.layout.view_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.image;
      // A view under this id that is not an AspectImageView throws ClassCastException here instead
      // of reaching the missing-id message.
      AspectImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.view_gallery_item_author_text;
      TextView viewGalleryItemAuthorText = ViewBindings.findChildViewById(rootView, id);
      if (viewGalleryItemAuthorText == null) {
        break missingId;
      }

      id = R.id.view_gallery_item_image_description;
      // The description is checked last, so it is reported only when the image and author views
      // are present.
      TextView viewGalleryItemImageDescription = ViewBindings.findChildViewById(rootView, id);
      if (viewGalleryItemImageDescription == null) {
        break missingId;
      }

      return new ViewGalleryItemBinding((ConstraintLayout) rootView, image,
          viewGalleryItemAuthorText, viewGalleryItemImageDescription);
    }
    // The failing id's resource name is appended to the message, for example package:id/image when
    // the image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
