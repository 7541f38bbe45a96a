/*
 * Binds the view_article_audio layout, a card whose root is a CardView, to typed fields for its
 * text, image, audio play views and an included footer. inflate creates the tree detached,
 * optionally adds it to a parent, and then calls bind. bind looks up each child in a fixed order
 * and turns the footer child into an ArticleCardFooterBinding before the remaining lookups. The
 * first absent id ends binding with a NullPointerException naming it; otherwise a fully populated
 * instance is returned.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewArticleAudioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ArticleCardFooterBinding articleCardFooter;

  @NonNull
  public final ImageView audioPlayBackground;

  @NonNull
  public final FrameLayout audioPlayFrame;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ShapeableImageView imageView;

  /**
   * The same object as the private root, also exposed as a public field, so rootCard and getRoot()
   * always refer to one CardView.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextView title;

  private ViewArticleAudioBinding(@NonNull CardView rootView,
      @NonNull ArticleCardFooterBinding articleCardFooter,
      @NonNull ImageView audioPlayBackground, @NonNull FrameLayout audioPlayFrame,
      @NonNull ImageView audioPlayIcon, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView description, @NonNull Guideline guideline,
      @NonNull ShapeableImageView imageView, @NonNull CardView rootCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.articleCardFooter = articleCardFooter;
    this.audioPlayBackground = audioPlayBackground;
    this.audioPlayFrame = audioPlayFrame;
    this.audioPlayIcon = audioPlayIcon;
    this.constraintLayout = constraintLayout;
    this.description = description;
    this.guideline = guideline;
    this.imageView = imageView;
    this.rootCard = rootCard;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewArticleAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate with no parent, so the root's layout_ attributes are not resolved against
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewArticleAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. When attaching, addView below does it once the view exists.
    View root = inflater.inflate(R.layout.view_article_audio, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewArticleAudioBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.article_card_footer;
      View articleCardFooter = ViewBindings.findChildViewById(rootView, id);
      if (articleCardFooter == null) {
        break missingId;
      }
      // Built as soon as the footer is found, before the later lookups. An exception from the
      // nested bind is not caught here and passes straight to the caller.
      ArticleCardFooterBinding binding_articleCardFooter = ArticleCardFooterBinding.bind(articleCardFooter);

      id = R.id.audio_play_background;
      ImageView audioPlayBackground = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayBackground == null) {
        break missingId;
      }

      id = R.id.audio_play_frame;
      FrameLayout audioPlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayFrame == null) {
        break missingId;
      }

      id = R.id.audio_play_icon;
      ImageView audioPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayIcon == null) {
        break missingId;
      }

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
      ShapeableImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // rootCard is the root itself, not a child lookup, so it cannot be missing. A root that is
      // not a CardView fails here with a ClassCastException, after the earlier lookups succeed and
      // before title is checked.
      CardView rootCard = (CardView) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is cast again for the private root, which gives the same object as rootCard.
      return new ViewArticleAudioBinding((CardView) rootView, binding_articleCardFooter,
          audioPlayBackground, audioPlayFrame, audioPlayIcon, constraintLayout, description,
          guideline, imageView, rootCard, title);
    }
    // Worked case: every view except title is present. id still holds R.id.title, so the message
    // ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
