/*
 * Binds the push topic bar, a ConstraintLayout row. It holds a channel label, a follow switch with
 * its text, a placeholder image with a star image, and two guidelines. `inflate` builds the
 * layout, and `bind` resolves seven required children in a fixed order. The result is either a
 * binding with all of them set, or an exception naming the first id not found.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewPushTopicBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline buttonInset;

  @NonNull
  public final TextView channelName;

  /**
   * Typed as SwitchCompat, so the layout must place a SwitchCompat (or subclass) at
   * `follow_switch`. Any other widget there throws a ClassCastException at lookup.
   */
  @NonNull
  public final SwitchCompat followSwitch;

  /**
   * Shares the `image_inset` id name with the notification tease layout. R holds one constant per
   * id name, so both layouts resolve it through the same value.
   */
  @NonNull
  public final Guideline imageInset;

  @NonNull
  public final ImageView imagePlaceholder;

  @NonNull
  public final TextView switchText;

  @NonNull
  public final ImageView viewPushTopicBarImagePlaceholderStar;

  /**
   * The constructor is private, so instances come only from `bind` after all seven lookups
   * succeed.
   */
  private ViewPushTopicBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline buttonInset, @NonNull TextView channelName,
      @NonNull SwitchCompat followSwitch, @NonNull Guideline imageInset,
      @NonNull ImageView imagePlaceholder, @NonNull TextView switchText,
      @NonNull ImageView viewPushTopicBarImagePlaceholderStar) {
    this.rootView = rootView;
    this.buttonInset = buttonInset;
    this.channelName = channelName;
    this.followSwitch = followSwitch;
    this.imageInset = imageInset;
    this.imagePlaceholder = imagePlaceholder;
    this.switchText = switchText;
    this.viewPushTopicBarImagePlaceholderStar = viewPushTopicBarImagePlaceholderStar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPushTopicBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPushTopicBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row root itself for `bind`. `parent` only
    // supplies layout params.
    View root = inflater.inflate(R.layout.view_push_topic_bar, parent, false);
    // `parent` must be non-null when `attachToParent` is true, or `addView` throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPushTopicBarBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor while `id` still holds the failed
    // id.
    missingId: {
      id = R.id.button_inset;
      Guideline buttonInset = ViewBindings.findChildViewById(rootView, id);
      if (buttonInset == null) {
        break missingId;
      }

      id = R.id.channel_name;
      TextView channelName = ViewBindings.findChildViewById(rootView, id);
      if (channelName == null) {
        break missingId;
      }

      id = R.id.follow_switch;
      SwitchCompat followSwitch = ViewBindings.findChildViewById(rootView, id);
      if (followSwitch == null) {
        break missingId;
      }

      id = R.id.image_inset;
      Guideline imageInset = ViewBindings.findChildViewById(rootView, id);
      if (imageInset == null) {
        break missingId;
      }

      id = R.id.image_placeholder;
      ImageView imagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaceholder == null) {
        break missingId;
      }

      id = R.id.switch_text;
      TextView switchText = ViewBindings.findChildViewById(rootView, id);
      if (switchText == null) {
        break missingId;
      }

      id = R.id.view_push_topic_bar_image_placeholder_star;
      ImageView viewPushTopicBarImagePlaceholderStar = ViewBindings.findChildViewById(rootView, id);
      if (viewPushTopicBarImagePlaceholderStar == null) {
        break missingId;
      }

      // Expects the root to be a ConstraintLayout; otherwise a ClassCastException is thrown.
      return new ViewPushTopicBarBinding((ConstraintLayout) rootView, buttonInset, channelName,
          followSwitch, imageInset, imagePlaceholder, switchText,
          viewPushTopicBarImagePlaceholderStar);
    }
    // Example: if `switch_text` is missing, the first five lookups pass, then `id` is
    // `R.id.switch_text`. The message ends with its resource name, and the star image is not
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
