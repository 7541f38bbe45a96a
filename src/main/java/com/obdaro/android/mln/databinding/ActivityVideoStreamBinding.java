/*
 * Gives typed access to the four named children of the activity_video_stream layout, whose root is
 * a ConstraintLayout. Both inflate overloads end in bind. bind looks up the two frames, the
 * coordinator layout and the toolbar stub in a fixed order, and builds the object only once all
 * four are found. The binding only holds references and changes none of the views.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ActivityVideoStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Refers to the ViewStub object itself; ViewStub.inflate removes the stub from its parent, so
   * this field never points to the view the stub inflates.
   */
  @NonNull
  public final ViewStub toolbarStub;

  private ActivityVideoStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout audioDashFrame, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.audioDashFrame = audioDashFrame;
    this.container = container;
    this.coordinatorLayout = coordinatorLayout;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so a null parent is fine only while attachToParent is
    // false.
    View root = inflater.inflate(R.layout.activity_video_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoStreamBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // Lookups follow the order of the constructor's parameters, so the first absent ID in that
      // order is the one reported.
      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = ViewBindings.findChildViewById(rootView, id);
      if (audioDashFrame == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.coordinator_layout;
      // findChildViewById is generic, so a view of another class under this ID fails this
      // assignment with ClassCastException rather than returning null.
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = ViewBindings.findChildViewById(rootView, id);
      if (toolbarStub == null) {
        break missingId;
      }

      // The root is cast only after all four lookups, so a missing child is reported before a
      // wrong root type.
      return new ActivityVideoStreamBinding((ConstraintLayout) rootView, audioDashFrame, container,
          coordinatorLayout, toolbarStub);
    }
    // Example: if coordinator_layout is absent, the two frame lookups succeed, id is left at
    // R.id.coordinator_layout, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
