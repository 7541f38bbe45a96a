/*
 * Binds the scrolling gallery tease, a ConstraintLayout holding one RecyclerView. `inflate` builds
 * the layout, and `bind` finds the RecyclerView by id. `bind` then returns the binding, or throws
 * with the missing id's resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewGalleryTeaseScrollBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView imageScrollView;

  private ViewGalleryTeaseScrollBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView imageScrollView) {
    this.rootView = rootView;
    this.imageScrollView = imageScrollView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as the layout root, which `bind` casts
    // to ConstraintLayout. A given `parent` only supplies layout params.
    View root = inflater.inflate(R.layout.view_gallery_tease_scroll, parent, false);
    // With `attachToParent` true, `parent` must be non-null or `addView` throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGalleryTeaseScrollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageScrollView;
      RecyclerView imageScrollView = ViewBindings.findChildViewById(rootView, id);
      if (imageScrollView == null) {
        break missingId;
      }

      return new ViewGalleryTeaseScrollBinding((ConstraintLayout) rootView, imageScrollView);
    }
    // There is only one lookup, so this path always reports the `imageScrollView` id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
