/*
 * Binds the article_font_resize_dialog layout: a title, decrease and increase image buttons, a
 * done text and a SeekBar, all under a ConstraintLayout root. bind resolves the five children in a
 * fixed order and builds the binding only after each one is found. inflate creates the tree from
 * the layout and goes through bind. The binding only stores references, so any link between the
 * buttons and the seek bar's progress is handled elsewhere.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ArticleFontResizeDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name starts with a capital letter and pairs with the ID _article_font_resize_title
   * that bind looks up.
   */
  @NonNull
  public final TextView ArticleFontResizeTitle;

  @NonNull
  public final ImageView articleFontResizeDecreaseButton;

  @NonNull
  public final TextView articleFontResizeDoneButton;

  @NonNull
  public final ImageView articleFontResizeIncreaseButton;

  @NonNull
  public final SeekBar sizeSeeker;

  /**
   * Private, so instances come only from bind with all five views found.
   */
  private ArticleFontResizeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView ArticleFontResizeTitle,
      @NonNull ImageView articleFontResizeDecreaseButton,
      @NonNull TextView articleFontResizeDoneButton,
      @NonNull ImageView articleFontResizeIncreaseButton, @NonNull SeekBar sizeSeeker) {
    this.rootView = rootView;
    this.ArticleFontResizeTitle = ArticleFontResizeTitle;
    this.articleFontResizeDecreaseButton = articleFontResizeDecreaseButton;
    this.articleFontResizeDoneButton = articleFontResizeDoneButton;
    this.articleFontResizeIncreaseButton = articleFontResizeIncreaseButton;
    this.sizeSeeker = sizeSeeker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params; attachToParent true with a null parent throws
    // NullPointerException below.
    View root = inflater.inflate(R.layout.article_font_resize_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleFontResizeDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // Example: with this ID missing, the method throws at once, before the buttons or sizeSeeker
      // are looked up, and the message names _article_font_resize_title.
      id = R.id._article_font_resize_title;
      TextView ArticleFontResizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (ArticleFontResizeTitle == null) {
        break missingId;
      }

      id = R.id.article_font_resize_decrease_button;
      ImageView articleFontResizeDecreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (articleFontResizeDecreaseButton == null) {
        break missingId;
      }

      id = R.id.article_font_resize_done_button;
      // The done control is looked up as a TextView; a view of another class under this ID fails
      // the assignment with ClassCastException.
      TextView articleFontResizeDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (articleFontResizeDoneButton == null) {
        break missingId;
      }

      id = R.id.article_font_resize_increase_button;
      ImageView articleFontResizeIncreaseButton = ViewBindings.findChildViewById(rootView, id);
      if (articleFontResizeIncreaseButton == null) {
        break missingId;
      }

      id = R.id.sizeSeeker;
      // The seek bar's range and progress are left as the layout sets them; bind only finds the
      // view.
      SeekBar sizeSeeker = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeeker == null) {
        break missingId;
      }

      // The arguments must follow the constructor's order. The decrease and increase buttons are
      // both ImageViews, so swapping them would compile and bind each field to the other control.
      return new ArticleFontResizeDialogBinding((ConstraintLayout) rootView,
          ArticleFontResizeTitle, articleFontResizeDecreaseButton, articleFontResizeDoneButton,
          articleFontResizeIncreaseButton, sizeSeeker);
    }
    // id still holds the ID that failed, so the message names the first absent view in lookup
    // order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
