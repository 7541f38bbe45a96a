/*
 * Binds the video player control layout to one typed field per required view, including play,
 * pause, seek, live, caption, share and navigation controls. inflate creates the tree and passes
 * its root to bind. bind runs each lookup in turn against the root's descendants, stopping at the
 * first missing id. The root is cast to ConstraintLayout only when the holder is built, after
 * every child has been found. Callers get either a holder whose fields are all non-null or an
 * exception naming one missing id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class VideoControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * ConstraintLayout Group: a helper that references other views by id rather than containing
   * them, so it can be found by id like any other child.
   */
  @NonNull
  public final Group bottomInfoGroup;

  @NonNull
  public final FrameLayout centerButtonFrame;

  @NonNull
  public final ImageButton closedCaption;

  /**
   * A nested ConstraintLayout found below the root; it is a different object from rootView.
   */
  @NonNull
  public final ConstraintLayout controlContainer;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageButton exitFullscreen;

  /**
   * exoPause and exoPlay are separate buttons, each bound on its own.
   */
  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * The seek bar is typed as the ExoPlayer DefaultTimeBar, so a plain view with this id would fail
   * the cast in bind.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageView liveDot;

  @NonNull
  public final Group liveGroup;

  @NonNull
  public final TextView liveText;

  @NonNull
  public final ImageButton muteButtonReserveSpace;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final TextView nextCountdown;

  @NonNull
  public final FrameLayout pausePlayFrame;

  @NonNull
  public final ImageButton playAgain;

  @NonNull
  public final ImageButton previous;

  @NonNull
  public final Group seekGroup;

  @NonNull
  public final ImageButton share;

  @NonNull
  public final TextView title;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View topInfoBackground;

  @NonNull
  public final Group topInfoGroup;

  /**
   * Only stores references. The null checks happen in bind, the sole caller of this private
   * constructor.
   */
  private VideoControllerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group bottomInfoGroup, @NonNull FrameLayout centerButtonFrame,
      @NonNull ImageButton closedCaption, @NonNull ConstraintLayout controlContainer,
      @NonNull TextView duration, @NonNull ImageButton exitFullscreen,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageView liveDot, @NonNull Group liveGroup,
      @NonNull TextView liveText, @NonNull ImageButton muteButtonReserveSpace,
      @NonNull ImageButton next, @NonNull TextView nextCountdown,
      @NonNull FrameLayout pausePlayFrame, @NonNull ImageButton playAgain,
      @NonNull ImageButton previous, @NonNull Group seekGroup, @NonNull ImageButton share,
      @NonNull TextView title, @NonNull View topInfoBackground, @NonNull Group topInfoGroup) {
    this.rootView = rootView;
    this.bottomInfoGroup = bottomInfoGroup;
    this.centerButtonFrame = centerButtonFrame;
    this.closedCaption = closedCaption;
    this.controlContainer = controlContainer;
    this.duration = duration;
    this.exitFullscreen = exitFullscreen;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.liveDot = liveDot;
    this.liveGroup = liveGroup;
    this.liveText = liveText;
    this.muteButtonReserveSpace = muteButtonReserveSpace;
    this.next = next;
    this.nextCountdown = nextCountdown;
    this.pausePlayFrame = pausePlayFrame;
    this.playAgain = playAgain;
    this.previous = previous;
    this.seekGroup = seekGroup;
    this.share = share;
    this.title = title;
    this.topInfoBackground = topInfoBackground;
    this.topInfoGroup = topInfoGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and without container-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. The parent, when given, only shapes layout params, and
    // the add below requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.video_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoControllerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Twenty-four lookups follow in alphabetical field order. If rootView is not a ViewGroup,
      // the first lookup finds nothing and bottom_info_group is the id reported.
      id = R.id.bottom_info_group;
      Group bottomInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoGroup == null) {
        break missingId;
      }

      id = R.id.center_button_frame;
      FrameLayout centerButtonFrame = ViewBindings.findChildViewById(rootView, id);
      if (centerButtonFrame == null) {
        break missingId;
      }

      id = R.id.closed_caption;
      ImageButton closedCaption = ViewBindings.findChildViewById(rootView, id);
      if (closedCaption == null) {
        break missingId;
      }

      id = R.id.control_container;
      ConstraintLayout controlContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlContainer == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.exit_fullscreen;
      ImageButton exitFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (exitFullscreen == null) {
        break missingId;
      }

      id = R.id.exo_pause;
      ImageButton exoPause = ViewBindings.findChildViewById(rootView, id);
      if (exoPause == null) {
        break missingId;
      }

      id = R.id.exo_play;
      ImageButton exoPlay = ViewBindings.findChildViewById(rootView, id);
      if (exoPlay == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      // A view with this id that is not a DefaultTimeBar throws ClassCastException here rather
      // than being reported as missing.
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.live_dot;
      ImageView liveDot = ViewBindings.findChildViewById(rootView, id);
      if (liveDot == null) {
        break missingId;
      }

      id = R.id.live_group;
      Group liveGroup = ViewBindings.findChildViewById(rootView, id);
      if (liveGroup == null) {
        break missingId;
      }

      id = R.id.live_text;
      TextView liveText = ViewBindings.findChildViewById(rootView, id);
      if (liveText == null) {
        break missingId;
      }

      id = R.id.mute_button_reserve_space;
      ImageButton muteButtonReserveSpace = ViewBindings.findChildViewById(rootView, id);
      if (muteButtonReserveSpace == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.next_countdown;
      TextView nextCountdown = ViewBindings.findChildViewById(rootView, id);
      if (nextCountdown == null) {
        break missingId;
      }

      id = R.id.pause_play_frame;
      FrameLayout pausePlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (pausePlayFrame == null) {
        break missingId;
      }

      id = R.id.play_again;
      ImageButton playAgain = ViewBindings.findChildViewById(rootView, id);
      if (playAgain == null) {
        break missingId;
      }

      id = R.id.previous;
      ImageButton previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.seek_group;
      Group seekGroup = ViewBindings.findChildViewById(rootView, id);
      if (seekGroup == null) {
        break missingId;
      }

      id = R.id.share;
      ImageButton share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_info_background;
      // Because the target type is plain View, this lookup can fail only by absence, never by
      // class.
      View topInfoBackground = ViewBindings.findChildViewById(rootView, id);
      if (topInfoBackground == null) {
        break missingId;
      }

      id = R.id.top_info_group;
      Group topInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (topInfoGroup == null) {
        break missingId;
      }

      // The root cast happens only after all twenty-four children are found. A wrongly typed root
      // is therefore reached last and throws ClassCastException instead of the missing-view
      // exception.
      return new VideoControllerBinding((ConstraintLayout) rootView, bottomInfoGroup,
          centerButtonFrame, closedCaption, controlContainer, duration, exitFullscreen, exoPause,
          exoPlay, exoPosition, exoProgress, liveDot, liveGroup, liveText, muteButtonReserveSpace,
          next, nextCountdown, pausePlayFrame, playAgain, previous, seekGroup, share, title,
          topInfoBackground, topInfoGroup);
    }
    // id is the first lookup that broke out. For example, with every view up to share present but
    // title absent, id is R.id.title and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
