/*
 * Binds the push topic card, a ConstraintLayout with a channel label, a follow text view and two
 * placeholder images. `inflate` builds the layout, and `bind` resolves the four children by id.
 * `bind` returns the binding, or throws naming the first missing id.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewPushTopicCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView channelName;

  /**
   * Declared as TextView, so any TextView, or subclass, at `follow_button` satisfies the lookup.
   */
  @NonNull
  public final TextView followButton;

  @NonNull
  public final ImageView imagePlaceholder;

  /**
   * Uses the same id name as the topic bar's star image. Both layouts therefore look it up through
   * the one R constant, and the field keeps that name here.
   */
  @NonNull
  public final ImageView viewPushTopicBarImagePlaceholderStar;

  private ViewPushTopicCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView channelName, @NonNull TextView followButton,
      @NonNull ImageView imagePlaceholder,
      @NonNull ImageView viewPushTopicBarImagePlaceholderStar) {
    this.rootView = rootView;
    this.channelName = channelName;
    this.followButton = followButton;
    this.imagePlaceholder = imagePlaceholder;
    this.viewPushTopicBarImagePlaceholderStar = viewPushTopicBarImagePlaceholderStar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPushTopicCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPushTopicCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // `parent` only gives layout params. The root is returned unattached so `bind` receives it
    // directly.
    View root = inflater.inflate(R.layout.view_push_topic_card, parent, false);
    // When `attachToParent` is true, `parent` must be non-null, because `addView` is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPushTopicCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null. `id` then names that view for the error path.
    missingId: {
      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.follow_button;
      TextView followButton = ViewBindings.findChildViewById(rootView, id);
      if (followButton == null) {
        break missingId;
      }

      id = R.id.image_placeholder;
      ImageView imagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      id = R.id.view_push_topic_bar_image_placeholder_star;
      ImageView viewPushTopicBarImagePlaceholderStar = ViewBindings.findChildViewById(rootView, id);
      if (viewPushTopicBarImagePlaceholderStar == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws a ClassCastException here.
      return new ViewPushTopicCardBinding((ConstraintLayout) rootView, channelName, followButton,
          imagePlaceholder, viewPushTopicBarImagePlaceholderStar);
    }
    // Example: if `image_placeholder` is absent, `id` equals `R.id.image_placeholder` when the
    // block is left. The message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
