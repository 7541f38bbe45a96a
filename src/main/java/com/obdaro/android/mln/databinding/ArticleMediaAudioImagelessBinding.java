/*
 * Wraps one inflated article_media_audio_imageless layout, whose root is a CardView, and holds
 * typed references to its ten required child views. A caller gets an instance in one of two ways:
 * inflate builds the view tree and passes its root to bind, or the caller runs bind on a tree it
 * already has. The private constructor is reached only through bind. bind resolves every child by
 * ID once, so the public fields stay tied to that one tree for the life of the binding.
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

public final class ArticleMediaAudioImagelessBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * CardView so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView audioBackground;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * The Barrier and the two Guideline fields are looked up like every other child, so they must
   * also exist in the layout or bind fails.
   */
  @NonNull
  public final Barrier mediaBarrierBottom;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final Guideline playEnd;

  @NonNull
  public final Guideline playStart;

  @NonNull
  public final TextView titleView;

  private ArticleMediaAudioImagelessBinding(@NonNull CardView rootView,
      @NonNull ImageView audioBackground, @NonNull ImageView audioPlayIcon,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull Barrier mediaBarrierBottom,
      @NonNull TextView nativeView, @NonNull Guideline playEnd, @NonNull Guideline playStart,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.audioBackground = audioBackground;
    this.audioPlayIcon = audioPlayIcon;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.mediaBarrierBottom = mediaBarrierBottom;
    this.nativeView = nativeView;
    this.playEnd = playEnd;
    this.playStart = playStart;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaAudioImagelessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not turned into LayoutParams
    // until the card is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaAudioImagelessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because LayoutInflater would otherwise return
    // parent instead of the inflated card, and bind needs the card itself. parent is still passed
    // so the card gets LayoutParams generated from it.
    View root = inflater.inflate(R.layout.article_media_audio_imageless, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleMediaAudioImagelessBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id before searching, so when a break leaves the block, id still names the
    // view that was not found. The order of lookups decides which view is reported when several
    // are missing.
    missingId: {
      id = R.id.audio_background;
      // The result is cast to the declared type on assignment, so a view of another class carrying
      // this ID raises ClassCastException instead of being reported as missing.
      ImageView audioBackground = ViewBindings.findChildViewById(rootView, id);
      if (audioBackground == null) {
        break missingId;
      }

      id = R.id.audio_play_icon;
      ImageView audioPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioPlayIcon == null) {
        break missingId;
      }

      id = R.id.byline_view;
      TextView bylineView = ViewBindings.findChildViewById(rootView, id);
      if (bylineView == null) {
        break missingId;
      }

      id = R.id.card_mode_padding;
      View cardModePadding = ViewBindings.findChildViewById(rootView, id);
      if (cardModePadding == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.media_barrier_bottom;
      Barrier mediaBarrierBottom = ViewBindings.findChildViewById(rootView, id);
      if (mediaBarrierBottom == null) {
        break missingId;
      }

      id = R.id.native_view;
      TextView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.play_end;
      Guideline playEnd = ViewBindings.findChildViewById(rootView, id);
      if (playEnd == null) {
        break missingId;
      }

      id = R.id.play_start;
      Guideline playStart = ViewBindings.findChildViewById(rootView, id);
      if (playStart == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast requires the layout root to be a
      // CardView.
      return new ArticleMediaAudioImagelessBinding((CardView) rootView, audioBackground,
          audioPlayIcon, bylineView, cardModePadding, constraintLayout, mediaBarrierBottom,
          nativeView, playEnd, playStart, titleView);
    }
    // Example: if audio_background and audio_play_icon are found but byline_view is not, id holds
    // R.id.byline_view here and the message ends with its full resource name, in the form
    // package:id/byline_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
