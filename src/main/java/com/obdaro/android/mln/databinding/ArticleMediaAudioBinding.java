/*
 * Binds the article_media_audio layout: a CardView holding eleven named views. These are
 * background and play-icon images, title, byline and native text views, a cropping image view, two
 * plain Views (card_mode_padding and overlay), a nested ConstraintLayout and two guidelines. bind
 * looks up all eleven in alphabetical ID order and builds the binding only when each is found.
 * inflate creates the tree from the resource and delegates to bind.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.CropImageView;

public final class ArticleMediaAudioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView audioBackground;

  @NonNull
  public final ImageView audioPlayIcon;

  @NonNull
  public final TextView bylineView;

  /**
   * Typed as plain View, so only generic View methods such as visibility and layout params are
   * reachable through it.
   */
  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * The layout element must be this CropImageView class, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final CropImageView imageView;

  @NonNull
  public final TextView nativeView;

  @NonNull
  public final View overlay;

  /**
   * Guideline is a ConstraintLayout helper that draws nothing, but its ID must still be present or
   * bind fails.
   */
  @NonNull
  public final Guideline playEnd;

  @NonNull
  public final Guideline playStart;

  @NonNull
  public final TextView titleView;

  /**
   * Private, so each instance comes from bind with all eleven views found.
   */
  private ArticleMediaAudioBinding(@NonNull CardView rootView,
      @NonNull ImageView audioBackground, @NonNull ImageView audioPlayIcon,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull CropImageView imageView,
      @NonNull TextView nativeView, @NonNull View overlay, @NonNull Guideline playEnd,
      @NonNull Guideline playStart, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.audioBackground = audioBackground;
    this.audioPlayIcon = audioPlayIcon;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
    this.nativeView = nativeView;
    this.overlay = overlay;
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
  public static ArticleMediaAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only resolves layout params; the view is attached below, and only when asked.
    View root = inflater.inflate(R.layout.article_media_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleMediaAudioBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The order of lookups matches the constructor's parameters, so the first absent ID in that
      // order is the one reported.
      id = R.id.audio_background;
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

      id = R.id.image_view;
      // A view under image_view that is not this CropImageView class fails here with
      // ClassCastException, not with the missing-view message.
      CropImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.native_view;
      TextView nativeView = ViewBindings.findChildViewById(rootView, id);
      if (nativeView == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.play_end;
      // playEnd and playStart have the same type, so only their IDs tell them apart; the
      // constructor call must keep playEnd before playStart.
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

      // The CardView cast runs only after all eleven lookups, so a wrong root type shows up only
      // once every child exists.
      return new ArticleMediaAudioBinding((CardView) rootView, audioBackground, audioPlayIcon,
          bylineView, cardModePadding, constraintLayout, imageView, nativeView, overlay, playEnd,
          playStart, titleView);
    }
    // Example: if only overlay is missing, the first seven lookups succeed, id holds R.id.overlay,
    // and the message ends with the package-qualified name ...:id/overlay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
