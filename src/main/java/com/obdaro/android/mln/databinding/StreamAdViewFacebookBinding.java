/*
 * Wraps the card layout stream_ad_view_facebook and exposes its required children as typed,
 * non-null references. The children include ad text views, two MediaView slots, an options frame
 * and a NativeAdLayout. Callers either inflate the layout through an inflate overload or pass an
 * already inflated root to bind. Both routes end in bind, which looks up every required child by
 * ID, throws on the first absent one, and only then builds the immutable holder. The root must be
 * a CardView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

public final class StreamAdViewFacebookBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final TextView adDescription;

  @NonNull
  public final MediaView adIcon;

  @NonNull
  public final TextView adLink;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final FrameLayout adOptions;

  @NonNull
  public final TextView adTitle;

  @NonNull
  public final TextView callToAction;

  @NonNull
  public final NativeAdLayout fbNativeLayout;

  /**
   * Same object as rootView, exposed publicly because bind takes it from the cast root rather than
   * from an ID lookup.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextView sponsoredLabel;

  private StreamAdViewFacebookBinding(@NonNull CardView rootView, @NonNull TextView adBody,
      @NonNull TextView adDescription, @NonNull MediaView adIcon, @NonNull TextView adLink,
      @NonNull MediaView adMediaView, @NonNull FrameLayout adOptions, @NonNull TextView adTitle,
      @NonNull TextView callToAction, @NonNull NativeAdLayout fbNativeLayout,
      @NonNull CardView rootCard, @NonNull TextView sponsoredLabel) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adDescription = adDescription;
    this.adIcon = adIcon;
    this.adLink = adLink;
    this.adMediaView = adMediaView;
    this.adOptions = adOptions;
    this.adTitle = adTitle;
    this.callToAction = callToAction;
    this.fbNativeLayout = fbNativeLayout;
    this.rootCard = rootCard;
    this.sponsoredLabel = sponsoredLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamAdViewFacebookBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card gets no layout params from a container until someone
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewFacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below, so the result is the inflated card itself
    // rather than the parent, and a given parent only supplies layout params. Passing
    // attachToParent true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.stream_ad_view_facebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewFacebookBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_body;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.ad_description;
      TextView adDescription = ViewBindings.findChildViewById(rootView, id);
      if (adDescription == null) {
        break missingId;
      }

      id = R.id.ad_icon;
      MediaView adIcon = ViewBindings.findChildViewById(rootView, id);
      if (adIcon == null) {
        break missingId;
      }

      id = R.id.ad_link;
      TextView adLink = ViewBindings.findChildViewById(rootView, id);
      if (adLink == null) {
        break missingId;
      }

      id = R.id.ad_media_view;
      MediaView adMediaView = ViewBindings.findChildViewById(rootView, id);
      if (adMediaView == null) {
        break missingId;
      }

      id = R.id.ad_options;
      FrameLayout adOptions = ViewBindings.findChildViewById(rootView, id);
      if (adOptions == null) {
        break missingId;
      }

      id = R.id.ad_title;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      id = R.id.call_to_action;
      TextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.fb_native_layout;
      NativeAdLayout fbNativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (fbNativeLayout == null) {
        break missingId;
      }

      // The cast runs after nine lookups have succeeded and before sponsored_label is checked. So
      // a root that is not a CardView throws ClassCastException here even if sponsored_label is
      // also missing.
      CardView rootCard = (CardView) rootView;

      id = R.id.sponsored_label;
      TextView sponsoredLabel = ViewBindings.findChildViewById(rootView, id);
      if (sponsoredLabel == null) {
        break missingId;
      }

      return new StreamAdViewFacebookBinding((CardView) rootView, adBody, adDescription, adIcon,
          adLink, adMediaView, adOptions, adTitle, callToAction, fbNativeLayout, rootCard,
          sponsoredLabel);
    }
    // For example, if ad_icon is absent, id still holds R.id.ad_icon when the block breaks. The
    // message then ends with its full resource name in package:id/ad_icon form, and no later IDs
    // are checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
