/*
 * Binds the view_video_cell layout, a ConstraintLayout root that holds playback views from
 * ExoPlayer's UI package (a player control view, a subtitle view and an aspect-ratio frame). It
 * also holds a GifImageView, two ConstraintLayout Groups, and text, image, spinner and plain
 * overlay views. inflate builds the tree and hands it to bind, which checks seventeen children in
 * a fixed order, takes one more field from the root itself, and throws on the first absent child.
 * A returned binding therefore has all eighteen public fields non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

import pl.droidsonroids.gif.GifImageView;

public final class ViewVideoCellBinding implements ViewBinding {
  /**
   * Same object as constraintContainer, because bind assigns both from the single root passed in.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the id _video_article_max_line_view_group. The field name does not follow the id's
   * spelling, so search by the id when tracing it in the layout.
   */
  @NonNull
  public final MaxLineTextViewGroup VideoArticleMaxLineViewGroup;

  @NonNull
  public final FrameLayout adOverlay;

  /**
   * Not found by id: bind sets it to the root view, so it is the same object as getRoot().
   */
  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final PlayerControlView controllerTopless;

  @NonNull
  public final TextView darkVideoCardSubtitle;

  @NonNull
  public final TextView darkVideoCardTitle;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * A ConstraintLayout Group; changing its visibility applies to every view it references in the
   * layout.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ProgressBar loadingSpinner;

  /**
   * overlay and shutter are typed as plain View, so only View methods are available on them
   * without a cast.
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

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  /**
   * Parameters are positional and many share a type (four TextViews, two Views, two Groups, two
   * ImageViews). The call in bind must keep exactly this order, because a swap still compiles.
   */
  private ViewVideoCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaxLineTextViewGroup VideoArticleMaxLineViewGroup, @NonNull FrameLayout adOverlay,
      @NonNull ConstraintLayout constraintContainer, @NonNull PlayerControlView controllerTopless,
      @NonNull TextView darkVideoCardSubtitle, @NonNull TextView darkVideoCardTitle,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ProgressBar loadingSpinner, @NonNull View overlay, @NonNull View shutter,
      @NonNull Group stillGroup, @NonNull ImageView stillImage, @NonNull ImageView stillPlayIcon,
      @NonNull SubtitleView subtitleView, @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.VideoArticleMaxLineViewGroup = VideoArticleMaxLineViewGroup;
    this.adOverlay = adOverlay;
    this.constraintContainer = constraintContainer;
    this.controllerTopless = controllerTopless;
    this.darkVideoCardSubtitle = darkVideoCardSubtitle;
    this.darkVideoCardTitle = darkVideoCardTitle;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.loadingSpinner = loadingSpinner;
    this.overlay = overlay;
    this.shutter = shutter;
    this.stillGroup = stillGroup;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subtitleView = subtitleView;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static ViewVideoCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVideoCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. A true attachToParent then adds the view to parent by hand, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_video_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVideoCellBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id._video_article_max_line_view_group;
      // The local keeps the id's spelling and is passed as the VideoArticleMaxLineViewGroup
      // argument.
      MaxLineTextViewGroup _video_article_max_line_view_group = ViewBindings.findChildViewById(rootView, id);
      if (_video_article_max_line_view_group == null) {
        break missingId;
      }

      id = R.id.ad_overlay;
      FrameLayout adOverlay = ViewBindings.findChildViewById(rootView, id);
      if (adOverlay == null) {
        break missingId;
      }

      // Cast without a null check and before the remaining lookups, so a root that is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view error.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      id = R.id.controller_topless;
      // The lookup takes its target type from the assignment, so a view of another class under
      // controller_topless fails with ClassCastException rather than the missing-view error.
      PlayerControlView controllerTopless = ViewBindings.findChildViewById(rootView, id);
      if (controllerTopless == null) {
        break missingId;
      }

      id = R.id.dark_video_card_subtitle;
      TextView darkVideoCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (darkVideoCardSubtitle == null) {
        break missingId;
      }

      id = R.id.dark_video_card_title;
      TextView darkVideoCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (darkVideoCardTitle == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      GifImageView errorGifSurface = ViewBindings.findChildViewById(rootView, id);
      if (errorGifSurface == null) {
        break missingId;
      }

      // The Group is looked up like any child, so it must have its own id in the layout.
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

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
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

      id = R.id.video_frame;
      AspectRatioFrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The root is cast again for the rootView
      // argument, which is the same object as constraintContainer.
      return new ViewVideoCellBinding((ConstraintLayout) rootView,
          _video_article_max_line_view_group, adOverlay, constraintContainer, controllerTopless,
          darkVideoCardSubtitle, darkVideoCardTitle, errorGifSurface, errorGroup, errorMessage,
          errorSadFace, loadingSpinner, overlay, shutter, stillGroup, stillImage, stillPlayIcon,
          subtitleView, videoFrame);
    }
    // Names only the first absent child in check order. For example, with both error_message and
    // shutter absent, the message names error_message, and shutter is not reported until
    // error_message is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
