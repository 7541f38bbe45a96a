/*
 * Binds the view_tutorial_cell layout, whose root is a CardView, exposing two buttons, two text
 * views, a ConstraintLayout Barrier, a divider view and an icon. Both inflate overloads end in
 * bind, which resolves the seven children in a fixed order and throws on the first absent one. A
 * returned binding therefore never holds a null field. Callers reach the card through getRoot,
 * which is typed as CardView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewTutorialCellBinding implements ViewBinding {
  /**
   * The root is a CardView rather than a ConstraintLayout: getRoot returns CardView, and bind
   * casts the passed view to it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button buttonAccept;

  @NonNull
  public final Button buttonDismiss;

  @NonNull
  public final TextView content;

  /**
   * Looked up like any other child, so the Barrier must carry its own id in the layout even though
   * it draws nothing itself.
   */
  @NonNull
  public final Barrier contentBottom;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView title;

  /**
   * Arguments are positional and several share a type (two Buttons, two TextViews), so a swapped
   * order still compiles but wires the wrong view.
   */
  private ViewTutorialCellBinding(@NonNull CardView rootView, @NonNull Button buttonAccept,
      @NonNull Button buttonDismiss, @NonNull TextView content, @NonNull Barrier contentBottom,
      @NonNull View divider, @NonNull ImageView iconImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.buttonAccept = buttonAccept;
    this.buttonDismiss = buttonDismiss;
    this.content = content;
    this.contentBottom = contentBottom;
    this.divider = divider;
    this.iconImage = iconImage;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return this.rootView;
  }

  @NonNull
  public static ViewTutorialCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTutorialCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, and the addView below does the attaching, so attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_tutorial_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTutorialCellBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.button_accept;
      Button buttonAccept = ViewBindings.findChildViewById(rootView, id);
      if (buttonAccept == null) {
        break missingId;
      }

      id = R.id.button_dismiss;
      Button buttonDismiss = ViewBindings.findChildViewById(rootView, id);
      if (buttonDismiss == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.content_bottom;
      Barrier contentBottom = ViewBindings.findChildViewById(rootView, id);
      if (contentBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView, because the child checks above
      // never look at the root's own type.
      return new ViewTutorialCellBinding((CardView) rootView, buttonAccept, buttonDismiss, content,
          contentBottom, divider, iconImage, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
