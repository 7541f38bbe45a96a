/*
 * Binds the dark card footer layout to its share button image and footer text. inflate creates the
 * layout detached, adds it to parent only when attachToParent is true, and then binds the new
 * root. bind finds the share button and then the text by id. It builds the binding only when both
 * are present; otherwise it names the first missing id in a NullPointerException.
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

public final class DarkCardFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView darkArticleCardFooterShareButton;

  @NonNull
  public final TextView darkArticleCardFooterText;

  private DarkCardFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView darkArticleCardFooterShareButton,
      @NonNull TextView darkArticleCardFooterText) {
    this.rootView = rootView;
    this.darkArticleCardFooterShareButton = darkArticleCardFooterShareButton;
    this.darkArticleCardFooterText = darkArticleCardFooterText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DarkCardFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DarkCardFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent is used only for layout params, and the add below depends
    // on the flag alone.
    View root = inflater.inflate(R.layout.dark_card_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DarkCardFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dark_article_card_footer_share_button;
      // Looked up first, so when both views are missing the error names the share button id.
      ImageView darkArticleCardFooterShareButton = ViewBindings.findChildViewById(rootView, id);
      if (darkArticleCardFooterShareButton == null) {
        break missingId;
      }

      id = R.id.dark_article_card_footer_text;
      TextView darkArticleCardFooterText = ViewBindings.findChildViewById(rootView, id);
      if (darkArticleCardFooterText == null) {
        break missingId;
      }

      // Both children were found when this line runs, but the root is cast here, so a root that is
      // not a ConstraintLayout throws ClassCastException instead.
      return new DarkCardFooterBinding((ConstraintLayout) rootView,
          darkArticleCardFooterShareButton, darkArticleCardFooterText);
    }
    // getResourceName resolves the int id left in id into the name shown in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
