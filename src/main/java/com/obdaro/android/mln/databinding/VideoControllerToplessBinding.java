/*
 * Binds a controller layout without top-bar views to typed fields for playback buttons, the time
 * bar, captions and next-item controls. inflate builds the tree and passes the root to bind. bind
 * finds each required child below the root, stopping at the first missing id and throwing with its
 * resource name. The root must be a ConstraintLayout and is stored both as rootView and as
 * playbackController, so both fields always refer to the same view.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.exoplayer2.ui.DefaultTimeBar;

public final class VideoControllerToplessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group bottomInfoGroup;

  @NonNull
  public final ImageButton closedCaption;

  /**
   * A nested ConstraintLayout found by lookup, distinct from the root and from playbackController.
   */
  @NonNull
  public final ConstraintLayout controlContainer;

  @NonNull
  public final TextView duration;

  @NonNull
  public final ImageButton exoPause;

  @NonNull
  public final ImageButton exoPlay;

  @NonNull
  public final TextView exoPosition;

  /**
   * Typed as ExoPlayer's DefaultTimeBar, so the view with this id must be that class or a
   * subclass.
   */
  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final TextView nextCountdown;

  @NonNull
  public final FrameLayout pausePlayFrame;

  @NonNull
  public final ImageButton playAgain;

  /**
   * Same object as rootView, as bind assigns the cast root here in the middle of the lookups.
   */
  @NonNull
  public final ConstraintLayout playbackController;

  @NonNull
  public final ImageButton previous;

  /**
   * Just copies references. All checks are done by bind, which is the only place this private
   * constructor is called.
   */
  private VideoControllerToplessBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group bottomInfoGroup, @NonNull ImageButton closedCaption,
      @NonNull ConstraintLayout controlContainer, @NonNull TextView duration,
      @NonNull ImageButton exoPause, @NonNull ImageButton exoPlay, @NonNull TextView exoPosition,
      @NonNull DefaultTimeBar exoProgress, @NonNull ImageButton next,
      @NonNull TextView nextCountdown, @NonNull FrameLayout pausePlayFrame,
      @NonNull ImageButton playAgain, @NonNull ConstraintLayout playbackController,
      @NonNull ImageButton previous) {
    this.rootView = rootView;
    this.bottomInfoGroup = bottomInfoGroup;
    this.closedCaption = closedCaption;
    this.controlContainer = controlContainer;
    this.duration = duration;
    this.exoPause = exoPause;
    this.exoPlay = exoPlay;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.next = next;
    this.nextCountdown = nextCountdown;
    this.pausePlayFrame = pausePlayFrame;
    this.playAgain = playAgain;
    this.playbackController = playbackController;
    this.previous = previous;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoControllerToplessBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root comes back detached with no container-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoControllerToplessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When attachToParent is true the add below does
    // it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.video_controller_topless, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoControllerToplessBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Lookups run in alphabetical field order, with the root cast placed at playbackController's
      // turn. A root that is not a ViewGroup makes this first lookup fail.
      id = R.id.bottom_info_group;
      Group bottomInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomInfoGroup == null) {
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
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        // A view with this id but not a DefaultTimeBar fails the cast here instead of being
        // reported as missing.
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

      // The root is cast after play_again is found and before previous is looked up. A wrongly
      // typed root with all earlier children present throws ClassCastException, even if previous
      // is also absent.
      ConstraintLayout playbackController = (ConstraintLayout) rootView;

      id = R.id.previous;
      ImageButton previous = ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      // This cast cannot fail: the same cast already succeeded above.
      return new VideoControllerToplessBinding((ConstraintLayout) rootView, bottomInfoGroup,
          closedCaption, controlContainer, duration, exoPause, exoPlay, exoPosition, exoProgress,
          next, nextCountdown, pausePlayFrame, playAgain, playbackController, previous);
    }
    // Only a break reaches here, so id names the failed lookup. For example, if next exists but
    // next_countdown does not, id stays at R.id.next_countdown and its full resource name is put
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
