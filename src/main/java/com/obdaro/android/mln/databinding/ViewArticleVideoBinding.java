/*
 * Wraps the inflated video article card layout, holding typed references to its root CardView and
 * each required child so callers avoid repeated id lookups. The inflate overloads build the
 * layout, optionally attach it to a parent, and hand the root to bind. bind resolves every child
 * in a fixed order and throws at the first one that is absent. Two children are themselves
 * bindings for included layouts, and rootCard is the same object as the root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewArticleVideoBinding implements ViewBinding {
  /**
   * Kept private; getRoot exposes it with the CardView type, so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ArticleCardFooterBinding articleCardFooter;

  @NonNull
  public final View dimmerView;

  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final ShapeableImageView imageView;

  @NonNull
  public final Barrier mediaBarrier;

  /**
   * Refers to the same CardView as rootView, exposed as a public field.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextureView textureSurface;

  private ViewArticleVideoBinding(@NonNull CardView rootView,
      @NonNull ArticleCardFooterBinding articleCardFooter, @NonNull View dimmerView,
      @NonNull StreamTextLayoutBinding fullText, @NonNull ShapeableImageView imageView,
      @NonNull Barrier mediaBarrier, @NonNull CardView rootCard,
      @NonNull TextureView textureSurface) {
    this.rootView = rootView;
    this.articleCardFooter = articleCardFooter;
    this.dimmerView = dimmerView;
    this.fullText = fullText;
    this.imageView = imageView;
    this.mediaBarrier = mediaBarrier;
    this.rootCard = rootCard;
    this.textureSurface = textureSurface;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the layout is built without layout params from a container and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding afterwards means the new root, not the parent, is
    // what reaches bind. When attachToParent is true the parent must be non-null, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.view_article_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.article_card_footer;
      // findChildViewById searches the views inside the root rather than the root itself; a null
      // result means the layout has no view with this id.
      View articleCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooter == null) {
        break missingId;
      }
      // The footer's own bind runs here, before the later lookups, so it is exercised even when a
      // later view turns out to be missing.
      ArticleCardFooterBinding binding_articleCardFooter = ArticleCardFooterBinding.bind(articleCardFooter);

      id = R.id.dimmer_view;
      View dimmerView = ViewBindings.findChildViewById(rootView, id);
      if (dimmerView == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = ViewBindings.findChildViewById(rootView, id);
      if (fullText == null) {
        break missingId;
      }
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      id = R.id.image_view;
      // The result is cast to the declared type on assignment, so a view of another class under
      // this id throws ClassCastException instead of breaking out.
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_barrier;
      Barrier mediaBarrier = ViewBindings.findChildViewById(rootView, id);
      if (mediaBarrier == null) {
        break missingId;
      }

      // findChildViewById does not match the root itself, so the card is obtained by casting the
      // root; a root that is not a CardView throws ClassCastException.
      CardView rootCard = (CardView) rootView;

      id = R.id.texture_surface;
      TextureView textureSurface = ViewBindings.findChildViewById(rootView, id);
      if (textureSurface == null) {
        break missingId;
      }

      return new ViewArticleVideoBinding((CardView) rootView, binding_articleCardFooter, dimmerView,
          binding_fullText, imageView, mediaBarrier, rootCard, textureSurface);
    }
    // id still holds the id whose lookup failed. For example, a missing dimmer view yields a name
    // of the form package:id/dimmer_view in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
