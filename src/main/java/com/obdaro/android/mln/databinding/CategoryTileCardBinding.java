/*
 * Wraps the category tile card layout in typed fields for its description, image, image frame and
 * title. inflate creates the layout detached, adds it to a parent only when attachToParent is
 * true, and then binds the new root. bind finds each child by id in a fixed order and exposes the
 * root itself, cast to ConstraintLayout, as updateCategoryTileView. The first lookup that returns
 * null stops the walk, and its id is named in a NullPointerException.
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
import com.google.android.material.imageview.ShapeableImageView;
import com.ixrotor.android.mln.views.AspectFrameLayout;

public final class CategoryTileCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView categoryDescription;

  @NonNull
  public final ShapeableImageView homeScreenGenericTileImage;

  @NonNull
  public final AspectFrameLayout imageFrame;

  @NonNull
  public final TextView title;

  /**
   * The same instance as rootView, because bind casts the root once for each of the two fields.
   */
  @NonNull
  public final ConstraintLayout updateCategoryTileView;

  private CategoryTileCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView categoryDescription, @NonNull ShapeableImageView homeScreenGenericTileImage,
      @NonNull AspectFrameLayout imageFrame, @NonNull TextView title,
      @NonNull ConstraintLayout updateCategoryTileView) {
    this.rootView = rootView;
    this.categoryDescription = categoryDescription;
    this.homeScreenGenericTileImage = homeScreenGenericTileImage;
    this.imageFrame = imageFrame;
    this.title = title;
    this.updateCategoryTileView = updateCategoryTileView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryTileCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryTileCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only uses parent for layout params.
    // Attaching happens just below, and only when the caller asks for it.
    View root = inflater.inflate(R.layout.category_tile_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryTileCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.category_description;
      TextView categoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.home_screen_generic_tile_image;
      // Assigned straight to ShapeableImageView, so a view of another class under this id throws
      // ClassCastException instead of returning null.
      ShapeableImageView homeScreenGenericTileImage = ViewBindings.findChildViewById(rootView, id);
      if (homeScreenGenericTileImage == null) {
        break missingId;
      }

      id = R.id.image_frame;
      AspectFrameLayout imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is taken directly because findChildViewById does not match the root view itself.
      // A root of any other class throws ClassCastException here.
      ConstraintLayout updateCategoryTileView = (ConstraintLayout) rootView;

      return new CategoryTileCardBinding((ConstraintLayout) rootView, categoryDescription,
          homeScreenGenericTileImage, imageFrame, title, updateCategoryTileView);
    }
    // id still holds the last id assigned before the break, so the message names exactly the view
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
