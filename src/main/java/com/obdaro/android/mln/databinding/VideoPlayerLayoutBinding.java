/*
 * Gathers the fifteen child views of the video_player_layout layout into one object of final
 * fields. Unlike the detached inflate of the other bindings here, inflate puts the layout's views
 * straight into a parent the caller supplies and then binds that parent. That parent becomes the
 * root returned by getRoot. bind checks each id in a fixed order and stops at the first one it
 * cannot find, throwing a NullPointerException that carries that id's resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

import pl.droidsonroids.gif.GifImageView;

public final class VideoPlayerLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout adOverlay;

  @NonNull
  public final ConstraintLayout constraintContainer;

  /**
   * A ConstraintLayout Group is a helper, not a container. It holds no children, but setting its
   * visibility changes the views it references.
   */
  @NonNull
  public final Group errorFrame;

  @NonNull
  public final GifImageView errorGifSurface;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ImageButton muteButton;

  @NonNull
  public final PlayerControlView playbackController;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final FrameLayout shutter;

  @NonNull
  public final ImageView stillImage;

  @NonNull
  public final AppCompatImageView stillPlayIcon;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  @NonNull
  public final TextureView videoSurface;

  private VideoPlayerLayoutBinding(@NonNull View rootView, @NonNull FrameLayout adOverlay,
      @NonNull ConstraintLayout constraintContainer, @NonNull Group errorFrame,
      @NonNull GifImageView errorGifSurface, @NonNull TextView errorMessage,
      @NonNull TextView errorSadFace, @NonNull ImageButton muteButton,
      @NonNull PlayerControlView playbackController, @NonNull ProgressBar progressSpinner,
      @NonNull FrameLayout shutter, @NonNull ImageView stillImage,
      @NonNull AppCompatImageView stillPlayIcon, @NonNull SubtitleView subtitleView,
      @NonNull AspectRatioFrameLayout videoFrame, @NonNull TextureView videoSurface) {
    this.rootView = rootView;
    this.adOverlay = adOverlay;
    this.constraintContainer = constraintContainer;
    this.errorFrame = errorFrame;
    this.errorGifSurface = errorGifSurface;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.muteButton = muteButton;
    this.playbackController = playbackController;
    this.progressSpinner = progressSpinner;
    this.shutter = shutter;
    this.stillImage = stillImage;
    this.stillPlayIcon = stillPlayIcon;
    this.subtitleView = subtitleView;
    this.videoFrame = videoFrame;
    this.videoSurface = videoSurface;
  }

  @Override
  @NonNull
  public View getRoot() {
    // When the object is built through inflate this returns the parent passed in, together with
    // any children that parent already held.
    return rootView;
  }

  @NonNull
  public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This check runs despite the @NonNull annotation, because annotations are not enforced at run
    // time. Without a parent there would be nothing to attach the inflated views to and nothing to
    // bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent and returns parent, so the
    // return value is ignored and parent is bound directly.
    inflater.inflate(R.layout.video_player_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static VideoPlayerLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Worked case: ad_overlay and constraint_container are found but error_frame is absent. The
    // block exits with id equal to R.id.error_frame, skips the remaining twelve lookups, and that
    // name goes into the message.
    missingId: {
      id = R.id.ad_overlay;
      // findChildViewById returns null when no view with the id is found beneath rootView, rather
      // than throwing. That null is what triggers each break below.
      FrameLayout adOverlay = ViewBindings.findChildViewById(rootView, id);
      if (adOverlay == null) {
        break missingId;
      }

      id = R.id.constraint_container;
      ConstraintLayout constraintContainer = ViewBindings.findChildViewById(rootView, id);
      if (constraintContainer == null) {
        break missingId;
      }

      id = R.id.error_frame;
      Group errorFrame = ViewBindings.findChildViewById(rootView, id);
      if (errorFrame == null) {
        break missingId;
      }

      id = R.id.error_gif_surface;
      GifImageView errorGifSurface = ViewBindings.findChildViewById(rootView, id);
      if (errorGifSurface == null) {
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

      id = R.id.mute_button;
      ImageButton muteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.playback_controller;
      // The field type must match the view declared in the layout. A mismatch would fail with a
      // ClassCastException from the lookup rather than with the missing-id message.
      PlayerControlView playbackController = ViewBindings.findChildViewById(rootView, id);
      if (playbackController == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.shutter;
      FrameLayout shutter = ViewBindings.findChildViewById(rootView, id);
      if (shutter == null) {
        break missingId;
      }

      id = R.id.still_image;
      ImageView stillImage = ViewBindings.findChildViewById(rootView, id);
      if (stillImage == null) {
        break missingId;
      }

      id = R.id.still_play_icon;
      AppCompatImageView stillPlayIcon = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.video_surface;
      TextureView videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed. The root is stored as given, with no cast.
      return new VideoPlayerLayoutBinding(rootView, adOverlay, constraintContainer, errorFrame,
          errorGifSurface, errorMessage, errorSadFace, muteButton, playbackController,
          progressSpinner, shutter, stillImage, stillPlayIcon, subtitleView, videoFrame,
          videoSurface);
    }
    // getResourceName gives the full package:type/entry name of the id, which points at the exact
    // entry that is missing. It throws Resources.NotFoundException if the id is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Either a fully populated instance is returned or this throws, so bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
