/*
 * Binds fragment_video_landscape, a ConstraintLayout root holding a player area (aspect-ratio
 * frame, control view, subtitle view), a loading spinner and an error state made of a GIF surface,
 * a message, sad-face text and a Group. inflate builds the tree and calls bind. bind takes the
 * root itself as constraintContainer and looks up the eight other children by id, throwing on the
 * first one that is absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentVideoLandscapeBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as constraintContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind casts the root into both fields; it is never searched
   * for among the children.
   */
  @NonNull
  public final ConstraintLayout constraintContainer;

  @NonNull
  public final PlayerControlView controller;

  @NonNull
  public final GifImageView errorGifSurface;

  @NonNull
  public final Group errorGroup;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView errorSadFace;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final SubtitleView subtitleView;

  @NonNull
  public final AspectRatioFrameLayout videoFrame;

  private FragmentVideoLandscapeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintContainer, @NonNull PlayerControlView controller,
      @NonNull GifImageView errorGifSurface, @NonNull Group errorGroup,
      @NonNull TextView errorMessage, @NonNull TextView errorSadFace,
      @NonNull ProgressBar loadingSpinner, @NonNull SubtitleView subtitleView,
      @NonNull AspectRatioFrameLayout videoFrame) {
    this.rootView = rootView;
    this.constraintContainer = constraintContainer;
    this.controller = controller;
    this.errorGifSurface = errorGifSurface;
    this.errorGroup = errorGroup;
    this.errorMessage = errorMessage;
    this.errorSadFace = errorSadFace;
    this.loadingSpinner = loadingSpinner;
    this.subtitleView = subtitleView;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so a parent, when given, only provides layout params; the
   * explicit addView does the attaching. Passing true with a null parent throws
   * NullPointerException at addView.
   */
  @NonNull
  public static FragmentVideoLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoLandscapeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      // The root is used directly instead of a child lookup, because
      // ViewBindings.findChildViewById searches the root's children. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any child is checked.
      ConstraintLayout constraintContainer = (ConstraintLayout) rootView;

      // Each result is assigned to its declared type, so a view with the right id but another
      // class fails with ClassCastException rather than being reported as missing.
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
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, R.id.loading_spinner);
      if (loadingSpinner == null) {
        id = R.id.loading_spinner;
        break missingId;
      }
      SubtitleView subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitle_view);
      if (subtitleView == null) {
        id = R.id.subtitle_view;
        break missingId;
      }
      AspectRatioFrameLayout videoFrame = ViewBindings.findChildViewById(rootView, R.id.video_frame);
      if (videoFrame == null) {
        id = R.id.video_frame;
        break missingId;
      }
      return new FragmentVideoLandscapeBinding((ConstraintLayout) rootView, constraintContainer,
          controller, errorGifSurface, errorGroup, errorMessage, errorSadFace, loadingSpinner,
          subtitleView, videoFrame);
    }
    // Turns the numeric id into its full resource name, in package:id/entry form, so the message
    // names the absent view, for example ending in id/video_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
