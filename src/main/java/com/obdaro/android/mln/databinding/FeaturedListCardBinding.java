/*
 * Binds the featured_list_card layout, a ConstraintLayout root with nine required children: a
 * JoinViewGroup, a ShapeableImageView, a FrameLayout, an ImageView, two Guidelines and three
 * TextViews. Both inflate overloads create the tree and defer to bind, which searches for the
 * children in a fixed order and passes them to the private constructor only when all nine are
 * present. The first absent id stops the search and is reported in the thrown exception, so no
 * binding exists with an unset field.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;
import com.ixrotor.android.mln.views.JoinViewGroup;

public final class FeaturedListCardBinding implements ViewBinding {
  /**
   * Kept private; getRoot exposes it typed as ConstraintLayout, the class the cast in bind
   * demands.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final JoinViewGroup articleList;

  @NonNull
  public final ShapeableImageView cardFeaturedListHeaderImage;

  @NonNull
  public final TextView cardFeaturedListImageTitle;

  @NonNull
  public final TextView featuredListCardShowMore;

  @NonNull
  public final FrameLayout headerImageFrame;

  @NonNull
  public final ImageView headerMediaType;

  /**
   * Guidelines are views in the ConstraintLayout tree, so they are found and null-checked like the
   * other children; removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline leftIconGuide;

  @NonNull
  public final Guideline rightIconGuide;

  @NonNull
  public final TextView title;

  /**
   * Private; bind is the only caller and has already checked each of the nine views.
   */
  private FeaturedListCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull JoinViewGroup articleList,
      @NonNull ShapeableImageView cardFeaturedListHeaderImage,
      @NonNull TextView cardFeaturedListImageTitle, @NonNull TextView featuredListCardShowMore,
      @NonNull FrameLayout headerImageFrame, @NonNull ImageView headerMediaType,
      @NonNull Guideline leftIconGuide, @NonNull Guideline rightIconGuide,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.articleList = articleList;
    this.cardFeaturedListHeaderImage = cardFeaturedListHeaderImage;
    this.cardFeaturedListImageTitle = cardFeaturedListImageTitle;
    this.featuredListCardShowMore = featuredListCardShowMore;
    this.headerImageFrame = headerImageFrame;
    this.headerMediaType = headerMediaType;
    this.leftIconGuide = leftIconGuide;
    this.rightIconGuide = rightIconGuide;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeaturedListCardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is inflated on its own and left for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeaturedListCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the card's own root; with true it would return
    // parent, and bind would then run against the parent.
    View root = inflater.inflate(R.layout.featured_list_card, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeaturedListCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // The id variable is updated ahead of every lookup, so a break carries the first missing id
    // out of the block; if all views up to header_media_type are found but left_icon_guide is not,
    // the message names left_icon_guide and right_icon_guide and title are never searched.
    missingId: {
      id = R.id.article_list;
      JoinViewGroup articleList = ViewBindings.findChildViewById(rootView, id);
      if (articleList == null) {
        break missingId;
      }

      id = R.id.card_featured_list_header_image;
      ShapeableImageView cardFeaturedListHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (cardFeaturedListHeaderImage == null) {
        break missingId;
      }

      id = R.id.card_featured_list_image_title;
      TextView cardFeaturedListImageTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardFeaturedListImageTitle == null) {
        break missingId;
      }

      id = R.id.featured_list_card_show_more;
      TextView featuredListCardShowMore = ViewBindings.findChildViewById(rootView, id);
      if (featuredListCardShowMore == null) {
        break missingId;
      }

      id = R.id.header_image_frame;
      FrameLayout headerImageFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerImageFrame == null) {
        break missingId;
      }

      id = R.id.header_media_type;
      ImageView headerMediaType = ViewBindings.findChildViewById(rootView, id);
      if (headerMediaType == null) {
        break missingId;
      }

      id = R.id.left_icon_guide;
      Guideline leftIconGuide = ViewBindings.findChildViewById(rootView, id);
      if (leftIconGuide == null) {
        break missingId;
      }

      id = R.id.right_icon_guide;
      Guideline rightIconGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightIconGuide == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout, even with all nine
      // children present.
      return new FeaturedListCardBinding((ConstraintLayout) rootView, articleList,
          cardFeaturedListHeaderImage, cardFeaturedListImageTitle, featuredListCardShowMore,
          headerImageFrame, headerMediaType, leftIconGuide, rightIconGuide, title);
    }
    // Converts the integer id into its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
