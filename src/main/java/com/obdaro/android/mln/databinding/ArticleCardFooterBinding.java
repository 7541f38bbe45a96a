/*
 * Binds the article_card_footer layout: a ConstraintLayout with a share icon and a footer text.
 * bind looks up the share button first, then the text, and wraps both with the root. The inflate
 * overloads create the tree from the resource and feed it to bind. Because bind accepts any view,
 * a footer already inside a larger tree can be bound by passing its root.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ArticleCardFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * An ImageView; only the ImageView and View API is available through this field.
   */
  @NonNull
  public final ImageView articleCardFooterShareButton;

  @NonNull
  public final TextView articleCardFooterText;

  private ArticleCardFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView articleCardFooterShareButton,
      @NonNull TextView articleCardFooterText) {
    this.rootView = rootView;
    this.articleCardFooterShareButton = articleCardFooterShareButton;
    this.articleCardFooterText = articleCardFooterText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleCardFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleCardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves layout params; attachment happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.article_card_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleCardFooterBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      id = R.id.article_card_footer_share_button;
      // A null here means the share button ID is not found under rootView, and the text is then
      // never looked up.
      ImageView articleCardFooterShareButton = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooterShareButton == null) {
        break missingId;
      }

      id = R.id.article_card_footer_text;
      TextView articleCardFooterText = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooterText == null) {
        break missingId;
      }

      // Both children were found; casting the root throws ClassCastException if the layout's root
      // is not a ConstraintLayout.
      return new ArticleCardFooterBinding((ConstraintLayout) rootView,
          articleCardFooterShareButton, articleCardFooterText);
    }
    // Example: with the share button present and article_card_footer_text missing, id holds the
    // text's ID, and the message ends in ...:id/article_card_footer_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
