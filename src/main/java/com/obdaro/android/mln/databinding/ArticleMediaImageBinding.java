/*
 * Holds typed references to the eight required children of the article_media_image layout, whose
 * root is a CardView. inflate builds the tree and hands its root to bind. bind can also be called
 * on an existing tree; it looks up every child by ID and calls the private constructor only if all
 * are present, so each instance refers to one complete tree. imageView is typed as the
 * CropImageView class from the views package.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.CropImageView;

public final class ArticleMediaImageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView galleryIcon;

  @NonNull
  public final TextView galleryText;

  /**
   * Because the field is typed as CropImageView, the layout's image_view element must be that
   * class or a subclass; a plain ImageView under this ID fails in bind with ClassCastException.
   */
  @NonNull
  public final CropImageView imageView;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final TextView titleView;

  private ArticleMediaImageBinding(@NonNull CardView rootView, @NonNull TextView bylineView,
      @NonNull View cardModePadding, @NonNull ConstraintLayout constraintLayout,
      @NonNull ImageView galleryIcon, @NonNull TextView galleryText,
      @NonNull CropImageView imageView, @NonNull TextView nativeView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.galleryIcon = galleryIcon;
    this.galleryText = galleryText;
    this.imageView = imageView;
    this.nativeView = nativeView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the inflated CardView is returned rather than parent, then attaches by
    // hand when asked.
    View root = inflater.inflate(R.layout.article_media_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleMediaImageBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its ID.
    int id;
    // Lookups run in field order, and the first null breaks out with id naming that view. The
    // statements after the block run only on that path, because a successful pass returns from
    // inside the block.
    missingId: {
      // byline_view, card_mode_padding, constraint_layout, native_view and title_view use the same
      // R.id constants as the other article_media bindings, so each name resolves to one integer
      // in all of them.
      id = R.id.byline_view;
      TextView bylineView = ViewBindings.findChildViewById(rootView, id);
      if (bylineView == null) {
        break missingId;
      }

      id = R.id.card_mode_padding;
      View cardModePadding = ViewBindings.findChildViewById(rootView, id);
      if (cardModePadding == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.gallery_icon;
      ImageView galleryIcon = ViewBindings.findChildViewById(rootView, id);
      if (galleryIcon == null) {
        break missingId;
      }

      id = R.id.gallery_text;
      TextView galleryText = ViewBindings.findChildViewById(rootView, id);
      if (galleryText == null) {
        break missingId;
      }

      id = R.id.image_view;
      CropImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.native_view;
      TextView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView, even after every child was found.
      return new ArticleMediaImageBinding((CardView) rootView, bylineView, cardModePadding,
          constraintLayout, galleryIcon, galleryText, imageView, nativeView, titleView);
    }
    // Example: with every view present except gallery_text, the first four checks pass, id is
    // R.id.gallery_text and the thrown NullPointerException names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
