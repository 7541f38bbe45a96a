/*
 * Gives typed access to the views of the view_article_compact layout: a CardView root holding a
 * title, description, image, media type icon, layout helpers and an included footer. Both inflate
 * paths build the view tree and end in bind. bind resolves the children one at a time and turns
 * the footer child into an ArticleCardFooterBinding. Either the result holds every view, or bind
 * throws and names the first id, in lookup order, that it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewArticleCompactBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ArticleCardFooterBinding articleCardFooter;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView mediaTypeIcon;

  /**
   * The root itself, exposed as a public field. It holds the same CardView that getRoot() returns.
   */
  @NonNull
  public final CardView rootCard;

  /**
   * A Barrier is a ConstraintLayout helper whose position follows the edge of the views it
   * references. It is bound like any other view and must be present.
   */
  @NonNull
  public final Barrier teaseFooterTop;

  @NonNull
  public final TextView title;

  private ViewArticleCompactBinding(@NonNull CardView rootView,
      @NonNull ArticleCardFooterBinding articleCardFooter,
      @NonNull ConstraintLayout constraintLayout, @NonNull TextView description,
      @NonNull Guideline guideline, @NonNull ImageView imageView,
      @NonNull ImageView mediaTypeIcon, @NonNull CardView rootCard,
      @NonNull Barrier teaseFooterTop, @NonNull TextView title) {
    this.rootView = rootView;
    this.articleCardFooter = articleCardFooter;
    this.constraintLayout = constraintLayout;
    this.description = description;
    this.guideline = guideline;
    this.imageView = imageView;
    this.mediaTypeIcon = mediaTypeIcon;
    this.rootCard = rootCard;
    this.teaseFooterTop = teaseFooterTop;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate with no parent. The caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params. Attaching happens separately below, so
    // the view is added at most once.
    View root = inflater.inflate(R.layout.view_article_compact, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleCompactBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.article_card_footer;
      View articleCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooter == null) {
        break missingId;
      }
      // The footer is bound as soon as it is found. Any exception from the nested bind is not
      // caught and reaches the caller directly.
      ArticleCardFooterBinding binding_articleCardFooter = ArticleCardFooterBinding.bind(articleCardFooter);

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.media_type_icon;
      ImageView mediaTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (mediaTypeIcon == null) {
        break missingId;
      }

      // No lookup is done for the root. A root that is not a CardView throws a ClassCastException
      // here, before tease_footer_top or title is checked.
      CardView rootCard = (CardView) rootView;

      id = R.id.tease_footer_top;
      Barrier teaseFooterTop = ViewBindings.findChildViewById(rootView, id);
      if (teaseFooterTop == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Every required view was found and the root cast succeeded, so every field is non-null.
      return new ViewArticleCompactBinding((CardView) rootView, binding_articleCardFooter,
          constraintLayout, description, guideline, imageView, mediaTypeIcon, rootCard,
          teaseFooterTop, title);
    }
    // Worked case: media_type_icon is missing. The block exits with id equal to
    // R.id.media_type_icon, and neither the root cast nor the later lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
