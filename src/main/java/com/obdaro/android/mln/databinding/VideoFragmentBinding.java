/*
 * Holds typed references to the views of the video_fragment layout, so callers do not repeat id
 * lookups. Both inflate overloads build the view tree and pass its root to bind. bind finds each
 * required child by id and wraps the subscription_topper child in its own nested binding. A
 * missing child stops binding with a NullPointerException that names the absent id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.VideoPlayerView;

public final class VideoFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final ViewSubscriptionViewholderBinding subscriptionTopper;

  @NonNull
  public final VideoPlayerView videoPlayer;

  private VideoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout playerContainer,
      @NonNull ViewSubscriptionViewholderBinding subscriptionTopper,
      @NonNull VideoPlayerView videoPlayer) {
    this.rootView = rootView;
    this.playerContainer = playerContainer;
    this.subscriptionTopper = subscriptionTopper;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach, so the caller must add getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it. Attaching is left
    // to addView below, so the view is added at most once.
    View root = inflater.inflate(R.layout.video_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must not be null, or addView throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.player_container;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.subscription_topper;
      View subscriptionTopper = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTopper == null) {
        break missingId;
      }
      ViewSubscriptionViewholderBinding binding_subscriptionTopper = ViewSubscriptionViewholderBinding.bind(subscriptionTopper);

      id = R.id.video_player;
      VideoPlayerView videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      return new VideoFragmentBinding((ConstraintLayout) rootView, playerContainer,
          binding_subscriptionTopper, videoPlayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
