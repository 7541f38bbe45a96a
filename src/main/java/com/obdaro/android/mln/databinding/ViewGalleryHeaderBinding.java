/*
 * Holds references to the three text views of a gallery header under a ConstraintLayout root. The
 * inflate overloads build the layout and hand its root to bind. bind finds the title, item count
 * and publisher views in that order and throws, naming the first missing id. The root is cast only
 * once all three are found.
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

public final class ViewGalleryHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView galleryTitle;

  @NonNull
  public final TextView itemCount;

  @NonNull
  public final TextView publisher;

  private ViewGalleryHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView galleryTitle, @NonNull TextView itemCount, @NonNull TextView publisher) {
    this.rootView = rootView;
    this.galleryTitle = galleryTitle;
    this.itemCount = itemCount;
    this.publisher = publisher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation through addView, so a null parent with
    // attachToParent true fails there.
    View root = inflater.inflate(R.layout.view_gallery_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.gallery_title;
      // Lookup order decides which id is reported: if both item_count and publisher are missing,
      // the break happens at item_count.
      TextView galleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }

      id = R.id.item_count;
      TextView itemCount = ViewBindings.findChildViewById(rootView, id);
      if (itemCount == null) {
        break missingId;
      }

      id = R.id.publisher;
      TextView publisher = ViewBindings.findChildViewById(rootView, id);
      if (publisher == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes last, so a wrong root type surfaces as
      // ClassCastException only after the children are found.
      return new ViewGalleryHeaderBinding((ConstraintLayout) rootView, galleryTitle, itemCount,
          publisher);
    }
    // getResourceName turns the failing id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
