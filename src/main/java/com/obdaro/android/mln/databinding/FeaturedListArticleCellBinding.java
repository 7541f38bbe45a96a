/*
 * Binds the featured_list_article_cell layout: a FrameLayout root holding body and title
 * TextViews, a ShapeableImageView, an ImageView and a plain View with id fake_barrier. The inflate
 * overloads create the tree and pass its root to bind, which resolves all five children in a fixed
 * order and either builds the binding or throws with the name of the first id it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FeaturedListArticleCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView articleBody;

  @NonNull
  public final ShapeableImageView articleImage;

  @NonNull
  public final ImageView articleMediaType;

  @NonNull
  public final TextView articleTitle;

  @NonNull
  public final View fakeBarrier;

  /**
   * Reached only from bind, after every argument has been checked non-null.
   */
  private FeaturedListArticleCellBinding(@NonNull FrameLayout rootView,
      @NonNull TextView articleBody, @NonNull ShapeableImageView articleImage,
      @NonNull ImageView articleMediaType, @NonNull TextView articleTitle,
      @NonNull View fakeBarrier) {
    this.rootView = rootView;
    this.articleBody = articleBody;
    this.articleImage = articleImage;
    this.articleMediaType = articleMediaType;
    this.articleTitle = articleTitle;
    this.fakeBarrier = fakeBarrier;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeaturedListArticleCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is inflated standalone and the
    // caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeaturedListArticleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.featured_list_article_cell, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeaturedListArticleCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id always holds the id of the lookup in progress; if article_body and article_image are
    // found but article_media_type is missing, the break leaves id at R.id.article_media_type and
    // the message names it.
    missingId: {
      id = R.id.article_body;
      TextView articleBody = ViewBindings.findChildViewById(rootView, id);
      if (articleBody == null) {
        break missingId;
      }

      id = R.id.article_image;
      ShapeableImageView articleImage = ViewBindings.findChildViewById(rootView, id);
      if (articleImage == null) {
        break missingId;
      }

      id = R.id.article_media_type;
      ImageView articleMediaType = ViewBindings.findChildViewById(rootView, id);
      if (articleMediaType == null) {
        break missingId;
      }

      id = R.id.article_title;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.fake_barrier;
      // Looked up as a plain View, so any view type carrying the fake_barrier id passes this
      // check.
      View fakeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (fakeBarrier == null) {
        break missingId;
      }

      return new FeaturedListArticleCellBinding((FrameLayout) rootView, articleBody, articleImage,
          articleMediaType, articleTitle, fakeBarrier);
    }
    // bind never returns null; a missing child always ends in this exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
