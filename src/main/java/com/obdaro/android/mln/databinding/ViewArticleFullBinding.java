/*
 * Binds the view_article_full layout, whose CardView root holds an image, a media type icon and
 * label, two barriers and two included layouts: a footer and a full_text block. bind resolves each
 * child in a fixed order and turns each included child into its own nested binding. The inflate
 * overloads create the tree and then delegate to bind. A missing id throws a NullPointerException
 * carrying that id's resource name.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewArticleFullBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ArticleCardFooterBinding articleCardFooter;

  /**
   * A nested binding built from the full_text child. The views inside that block are reached
   * through this field.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final ImageView mediaTypeIcon;

  @NonNull
  public final Barrier mediaTypeStart;

  @NonNull
  public final TextView mediaTypeText;

  @NonNull
  public final Barrier mediaTypeTop;

  @NonNull
  public final CardView rootCard;

  private ViewArticleFullBinding(@NonNull CardView rootView,
      @NonNull ArticleCardFooterBinding articleCardFooter,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ShapeableImageView imageView,
      @NonNull ImageView mediaTypeIcon, @NonNull Barrier mediaTypeStart,
      @NonNull TextView mediaTypeText, @NonNull Barrier mediaTypeTop,
      @NonNull CardView rootCard) {
    this.rootView = rootView;
    this.articleCardFooter = articleCardFooter;
    this.fullText = fullText;
    this.imageView = imageView;
    this.mediaTypeIcon = mediaTypeIcon;
    this.mediaTypeStart = mediaTypeStart;
    this.mediaTypeText = mediaTypeText;
    this.mediaTypeTop = mediaTypeTop;
    this.rootCard = rootCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleFullBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate with no parent. The caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when a parent is given. addView below attaches it when requested.
    View root = inflater.inflate(R.layout.view_article_full, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleFullBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.article_card_footer;
      View articleCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooter == null) {
        break missingId;
      }
      // Built before full_text is looked up. If full_text is then missing, this footer binding is
      // dropped and the NullPointerException names full_text.
      ArticleCardFooterBinding binding_articleCardFooter = ArticleCardFooterBinding.bind(articleCardFooter);

      id = R.id.full_text;
      View fullText = ViewBindings.findChildViewById(rootView, id);
      if (fullText == null) {
        break missingId;
      }
      // Any exception from the nested bind is not caught here and reaches the caller directly.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image_view;
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_type_icon;
      ImageView mediaTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeIcon == null) {
        break missingId;
      }

      id = R.id.media_type_start;
      Barrier mediaTypeStart = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeStart == null) {
        break missingId;
      }

      id = R.id.media_type_text;
      TextView mediaTypeText = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeText == null) {
        break missingId;
      }

      id = R.id.media_type_top;
      Barrier mediaTypeTop = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeTop == null) {
        break missingId;
      }

      // The last step, after every lookup has succeeded. A ClassCastException here is the only
      // failure that does not report an id.
      CardView rootCard = (CardView) rootView;

      // The same CardView is passed as both the private root and rootCard.
      return new ViewArticleFullBinding((CardView) rootView, binding_articleCardFooter,
          binding_fullText, imageView, mediaTypeIcon, mediaTypeStart, mediaTypeText,
          mediaTypeTop, rootCard);
    }
    // Worked case: media_type_text is absent. id equals R.id.media_type_text, so media_type_top is
    // never looked up and the message names media_type_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
