/*
 * Binds the article_related_layout layout to its four required children: two TextViews, a Material
 * ShapeableImageView and a MaxLineTextViewGroup from the views package. The root of this layout is
 * a ConstraintLayout rather than a CardView. inflate creates the tree and passes the root to bind,
 * which resolves each child by ID and throws, naming the first one absent.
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
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class ArticleRelatedLayoutBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, which getRoot returns; bind casts the given root to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bodyText;

  /**
   * ShapeableImageView comes from Material Components, so the layout element with ID image must be
   * that class or a subclass.
   */
  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final MaxLineTextViewGroup maxLineView;

  @NonNull
  public final TextView titleText;

  private ArticleRelatedLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bodyText, @NonNull ShapeableImageView image,
      @NonNull MaxLineTextViewGroup maxLineView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bodyText = bodyText;
    this.image = image;
    this.maxLineView = maxLineView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleRelatedLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleRelatedLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only LayoutParams; attaching happens below, so bind receives the
    // ConstraintLayout rather than parent.
    View root = inflater.inflate(R.layout.article_related_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleRelatedLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its ID.
    int id;
    // Four lookups run in the order body_text, image, max_line_view, title_text. For example, with
    // image missing, body_text passes, id is R.id.image at the break, and the exception names
    // image.
    missingId: {
      id = R.id.body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.max_line_view;
      MaxLineTextViewGroup maxLineView = ViewBindings.findChildViewById(rootView, id);
      if (maxLineView == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, even after every child
      // was found.
      return new ArticleRelatedLayoutBinding((ConstraintLayout) rootView, bodyText, image,
          maxLineView, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
