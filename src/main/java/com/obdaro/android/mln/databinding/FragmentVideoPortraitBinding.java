/*
 * Binds fragment_video_portrait, a ConstraintLayout root with the same player, spinner and error
 * views as the landscape layout, plus a title label and exit-fullscreen and share buttons. inflate
 * builds the tree and calls bind. bind takes the root as constraintContainer and resolves eleven
 * children by id in a fixed order, from controller through videoFrame. It throws on the first
 * child it cannot find, naming that id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

import pl.droidsonroids.gif.GifImageView;

public final class FragmentVideoPortraitBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is identical to constraintContainer, since both are set from the same
   * root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  /**
   * A ConstraintLayout Group applies its visibility to the views the layout lists for it, so those
   * views can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ImageButton exitFullscreen;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final TextView title;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  private FragmentVideoPortraitBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContainer, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ImageButton exitFullscreen, @NonNull ProgressBar loadingSpinner,
      @NonNull ImageButton share, @NonNull SubtitleView subtitleView, @NonNull TextView title,
      @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.constraintContainer = constraintContainer;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.exitFullscreen = exitFullscreen;
    this.loadingSpinner = loadingSpinner;
    this.share = share;
    this.subtitleView = subtitleView;
    this.title = title;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is false so a given parent only supplies layout params; attachToParent then calls
   * addView itself and therefore needs a non-null parent.
   */
  @NonNull
  public static FragmentVideoPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoPortraitBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // Cast rather than looked up, because the child search does not match the root. A root of
      // any other type throws ClassCastException here, before any child lookup.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      PlayerControlView controller = ViewBindings.findChildViewById(rootView, R.id.controller);
      if (controller == null) {
        id = R.id.controller;
        break missingId;
      }
      GifImageView errorGifSurface = ViewBindings.findChildViewById(rootView, R.id.error_gif_surface);
      if (errorGifSurface == null) {
        id = R.id.error_gif_surface;
        break missingId;
      }
      Group errorGroup = ViewBindings.findChildViewById(rootView, R.id.error_group);
      if (errorGroup == null) {
        id = R.id.error_group;
        break missingId;
      }
      TextView errorMessage = ViewBindings.findChildViewById(rootView, R.id.error_message);
      if (errorMessage == null) {
        id = R.id.error_message;
        break missingId;
      }
      TextView errorSadFace = ViewBindings.findChildViewById(rootView, R.id.error_sad_face);
      if (errorSadFace == null) {
        id = R.id.error_sad_face;
        break missingId;
      }
      // exitFullscreen, share and title are the views this layout has beyond the landscape one.
      // Each is required, so a portrait layout without any of them fails to bind.
      ImageButton exitFullscreen = ViewBindings.findChildViewById(rootView, R.id.exit_fullscreen);
      if (exitFullscreen == null) {
        id = R.id.exit_fullscreen;
        break missingId;
      }
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, R.id.loading_spinner);
      if (loadingSpinner == null) {
        id = R.id.loading_spinner;
        break missingId;
      }
      ImageButton share = ViewBindings.findChildViewById(rootView, R.id.share);
      if (share == null) {
        id = R.id.share;
        break missingId;
      }
      SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitle_view);
      if (subtitleView == null) {
        id = R.id.subtitle_view;
        break missingId;
      }
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      AspectRatioFrameLayout videoFrame = ViewBindings.findChildViewById(rootView, R.id.video_frame);
      if (videoFrame == null) {
        id = R.id.video_frame;
        break missingId;
      }
      // Arguments follow the constructor's parameter order. The root goes in twice, as rootView
      // and constraintContainer, so both fields share one object.
      return new FragmentVideoPortraitBinding((ConstraintLayout) rootView, constraintContainer,
          controller, errorGifSurface, errorGroup, errorMessage, errorSadFace, exitFullscreen,
          loadingSpinner, share, subtitleView, title, videoFrame);
    }
    // getResourceName gives the full package:id/entry name, so a missing share button yields a
    // message ending in id/share.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
