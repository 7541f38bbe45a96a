/*
 * Binds the notification tease card. `inflate` builds the layout, and `bind` looks up ten required
 * children by id: icons, text views, an inner layout, a separator and ConstraintLayout helpers.
 * The lookups run in a fixed order and stop at the first missing id. So a binding either has every
 * field set or is never created, and the exception names the absent view. The layout root is cast
 * to CardView and returned by `getRoot`.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class ViewNotificationTeaseBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView bell;

  @NonNull
  public final ConstraintLayout cell;

  @NonNull
  public final ShapeableImageView image;

  /**
   * The Barrier and Guideline fields are ConstraintLayout helpers. They are required like the
   * visible views, so a layout lacking them fails to bind.
   */
  @NonNull
  public final Barrier imageBarrier;

  @NonNull
  public final Guideline imageInset;

  @NonNull
  public final TextView pubTime;

  @NonNull
  public final TextView pushAudienceName;

  @NonNull
  public final Guideline rightInset;

  @NonNull
  public final TextView title;

  /**
   * Typed only as View, so callers get no widget-specific methods for the separator.
   */
  @NonNull
  public final View viewNotificationTeaseTextDotSeparator;

  /**
   * The constructor is private: instances come only from `bind`, once every lookup has succeeded.
   */
  private ViewNotificationTeaseBinding(@NonNull CardView rootView, @NonNull ImageView bell,
      @NonNull ConstraintLayout cell, @NonNull ShapeableImageView image,
      @NonNull Barrier imageBarrier, @NonNull Guideline imageInset, @NonNull TextView pubTime,
      @NonNull TextView pushAudienceName, @NonNull Guideline rightInset, @NonNull TextView title,
      @NonNull View viewNotificationTeaseTextDotSeparator) {
    this.rootView = rootView;
    this.bell = bell;
    this.cell = cell;
    this.image = image;
    this.imageBarrier = imageBarrier;
    this.imageInset = imageInset;
    this.pubTime = pubTime;
    this.pushAudienceName = pushAudienceName;
    this.rightInset = rightInset;
    this.title = title;
    this.viewNotificationTeaseTextDotSeparator = viewNotificationTeaseTextDotSeparator;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNotificationTeaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNotificationTeaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the card itself, so `bind` can cast it. `parent`
    // contributes only layout params here.
    View root = inflater.inflate(R.layout.view_notification_tease, parent, false);
    // `parent` must be non-null whenever `attachToParent` is true, since `addView` is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNotificationTeaseBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, leaving `id` set to the id just searched. The
    // error path turns it into a resource name.
    missingId: {
      id = R.id.bell;
      ImageView bell = ViewBindings.findChildViewById(rootView, id);
      if (bell == null) {
        break missingId;
      }

      id = R.id.cell;
      ConstraintLayout cell = ViewBindings.findChildViewById(rootView, id);
      if (cell == null) {
        break missingId;
      }

      id = R.id.image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_barrier;
      Barrier imageBarrier = ViewBindings.findChildViewById(rootView, id);
      if (imageBarrier == null) {
        break missingId;
      }

      id = R.id.image_inset;
      Guideline imageInset = ViewBindings.findChildViewById(rootView, id);
      if (imageInset == null) {
        break missingId;
      }

      id = R.id.pub_time;
      TextView pubTime = ViewBindings.findChildViewById(rootView, id);
      if (pubTime == null) {
        break missingId;
      }

      id = R.id.push_audience_name;
      TextView pushAudienceName = ViewBindings.findChildViewById(rootView, id);
      if (pushAudienceName == null) {
        break missingId;
      }

      id = R.id.right_inset;
      Guideline rightInset = ViewBindings.findChildViewById(rootView, id);
      if (rightInset == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_notification_tease_text_dot_separator;
      View viewNotificationTeaseTextDotSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewNotificationTeaseTextDotSeparator == null) {
        break missingId;
      }

      // Expects the root to be a CardView; any other root type throws a ClassCastException.
      return new ViewNotificationTeaseBinding((CardView) rootView, bell, cell, image, imageBarrier,
          imageInset, pubTime, pushAudienceName, rightInset, title,
          viewNotificationTeaseTextDotSeparator);
    }
    // Example: if `title` is missing, the checks from `bell` through `rightInset` pass, then the
    // chain stops with `id` set to `R.id.title`. The message ends with its resource name, and the
    // separator is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
