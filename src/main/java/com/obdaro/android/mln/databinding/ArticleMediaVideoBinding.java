/*
 * Binds the article_media_video layout, a CardView root that holds text views and a player area.
 * The player area is built from ExoPlayer UI classes (PlayerControlView, SubtitleView,
 * AspectRatioFrameLayout), a GifImageView, two ConstraintLayout Groups and a ProgressBar. All
 * nineteen children are required: bind looks each one up by ID in field order and builds the
 * binding only when every lookup succeeds; otherwise it throws, naming the first missing ID.
 * inflate creates the tree from the layout and sends its root through bind, so both entry points
 * yield the same fully populated object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

import pl.droidsonroids.gif.GifImageView;

public final class ArticleMediaVideoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final FrameLayout adOverlay;

  @NonNull
  public final TextView bylineView;

  @NonNull
  public final View cardModePadding;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Typed as ExoPlayer's PlayerControlView, so the layout element with ID controller must be that
   * class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * errorGroup and stillGroup are ConstraintLayout Group helpers. Setting a Group's visibility
   * applies it to every view the Group references, so each field switches a set of views at once.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final TextView nativeView;

  /**
   * overlay and shutter are typed only as View, so any view class is accepted under these IDs.
   */
  @NonNull
  public final View overlay;

  @NonNull
  public final View shutter;

  @NonNull
  public final Group stillGroup;

  @NonNull
  public final ImageView stillImage;

  @NonNull
  public final ImageView stillPlayIcon;

  /**
   * SubtitleView comes from ExoPlayer UI, so its class must be present for the layout to inflate.
   */
  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  @NonNull
  public final ProgressBar videoSpinner;

  /**
   * Private and called only from bind after all nineteen lookups succeed, so no field can hold
   * null.
   */
  private ArticleMediaVideoBinding(@NonNull CardView rootView, @NonNull FrameLayout adOverlay,
      @NonNull TextView bylineView, @NonNull View cardModePadding,
      @NonNull ConstraintLayout constraintLayout, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace, @NonNull TextView nativeView,
      @NonNull View overlay, @NonNull View shutter, @NonNull Group stillGroup,
      @NonNull ImageView stillImage, @NonNull ImageView stillPlayIcon,
      @NonNull SubtitleView subtitleView, @NonNull TextView titleView,
      @NonNull AspectRatioFrameLayout videoFrame, @NonNull ProgressBar videoSpinner) {
    this.rootView = rootView;
    this.adOverlay = adOverlay;
    this.bylineView = bylineView;
    this.cardModePadding = cardModePadding;
    this.constraintLayout = constraintLayout;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.nativeView = nativeView;
    this.overlay = overlay;
    this.shutter = shutter;
    this.stillGroup = stillGroup;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.videoFrame = videoFrame;
    this.videoSpinner = videoSpinner;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleMediaVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleMediaVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and attached afterwards so that the return value is the card rather than
    // parent.
    View root = inflater.inflate(R.layout.article_media_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleMediaVideoBinding bind(@NonNull View rootView) {
    // Every child view is required; the first missing one is reported by its ID.
    int id;
    // id is reassigned before each of the nineteen lookups, so after any break it identifies the
    // view that failed.
    missingId: {
      id = R.id.ad_overlay;
      FrameLayout adOverlay = ViewBindings.findChildViewById(rootView, id);
      if (adOverlay == null) {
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

      id = R.id.controller;
      PlayerControlView controller = ViewBindings.findChildViewById(rootView, id);
      if (controller == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      // GifImageView comes from the pl.droidsonroids.gif library; like the ExoPlayer views, the
      // element under this ID must be that class or the assignment throws ClassCastException.
      GifImageView errorGifSurface = ViewBindings.findChildViewById(rootView, id);
      if (errorGifSurface == null) {
        break missingId;
      }

      id = R.id.error_group;
      Group errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.error_sad_face;
      TextView errorSadFace = ViewBindings.findChildViewById(rootView, id);
      if (errorSadFace == null) {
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

      id = R.id.shutter;
      View shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.still_group;
      Group stillGroup = ViewBindings.findChildViewById(rootView, id);
      if (stillGroup == null) {
        break missingId;
      }

      id = R.id.still_image;
      ImageView stillImage = ViewBindings.findChildViewById(rootView, id);
      if (stillImage == null) {
        break missingId;
      }

      id = R.id.still_play_icon;
      ImageView stillPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (stillPlayIcon == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.video_frame;
      AspectRatioFrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.video_spinner;
      ProgressBar videoSpinner = ViewBindings.findChildViewById(rootView, id);
      if (videoSpinner == null) {
        break missingId;
      }

      // Twenty arguments: the root first, then the children in field order. The root must be a
      // CardView for the cast to succeed.
      return new ArticleMediaVideoBinding((CardView) rootView, adOverlay, bylineView,
          cardModePadding, constraintLayout, controller, errorGifSurface, errorGroup, errorMessage,
          errorSadFace, nativeView, overlay, shutter, stillGroup, stillImage, stillPlayIcon,
          subtitleView, titleView, videoFrame, videoSpinner);
    }
    // Example: if the layout lacks still_play_icon, the first fourteen lookups pass, id is
    // R.id.still_play_icon, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException, not an InflateException, so code wrapping inflate must
    // catch this type to handle a layout that lacks a view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
