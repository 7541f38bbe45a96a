/*
 * Binds frontpage_box_ad_dfp_span_layout, a CardView root whose descendants include a Google
 * Mobile Ads NativeAdView, a MediaView, title, headline and body text, a call-to-action
 * OutlineButton and an AspectFrameLayout. inflate builds the tree and defers to bind. bind finds
 * all seven children by id in a fixed order and throws on the first one absent. The holder only
 * exposes these views; this class does not fill them or register them with the ad view.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.utils.uicomponents.OutlineButton;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixrotor.android.mln.views.AspectFrameLayout;

public final class FrontpageBoxAdDfpSpanLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MediaView adMediaView;

  @NonNull
  public final AspectFrameLayout aspectFrame;

  @NonNull
  public final TextView body;

  @NonNull
  public final OutlineButton ctaButton;

  @NonNull
  public final TextView headline;

  @NonNull
  public final TextView title;

  /**
   * Looked up below the CardView root like the other children, so the ad container is never the
   * root itself.
   */
  @NonNull
  public final NativeAdView unifiedNativeAdView;

  private FrontpageBoxAdDfpSpanLayoutBinding(@NonNull CardView rootView,
      @NonNull MediaView adMediaView, @NonNull AspectFrameLayout aspectFrame,
      @NonNull TextView body, @NonNull OutlineButton ctaButton, @NonNull TextView headline,
      @NonNull TextView title, @NonNull NativeAdView unifiedNativeAdView) {
    this.rootView = rootView;
    this.adMediaView = adMediaView;
    this.aspectFrame = aspectFrame;
    this.body = body;
    this.ctaButton = ctaButton;
    this.headline = headline;
    this.title = title;
    this.unifiedNativeAdView = unifiedNativeAdView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation passes attachToRoot false so a given parent only contributes layout params.
   * attachToParent then adds the root with addView, which throws NullPointerException if parent is
   * null.
   */
  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frontpage_box_ad_dfp_span_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrontpageBoxAdDfpSpanLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      MediaView adMediaView = ViewBindings.findChildViewById(rootView, R.id.ad_media_view);
      if (adMediaView == null) {
        id = R.id.ad_media_view;
        break missingId;
      }
      AspectFrameLayout aspectFrame = ViewBindings.findChildViewById(rootView, R.id.aspect_frame);
      if (aspectFrame == null) {
        id = R.id.aspect_frame;
        break missingId;
      }
      TextView body = ViewBindings.findChildViewById(rootView, R.id.body);
      if (body == null) {
        id = R.id.body;
        break missingId;
      }
      // The field has this app's OutlineButton type, so a plain button with this id in the layout
      // fails the assignment with ClassCastException.
      OutlineButton ctaButton = ViewBindings.findChildViewById(rootView, R.id.ctaButton);
      if (ctaButton == null) {
        id = R.id.ctaButton;
        break missingId;
      }
      TextView headline = ViewBindings.findChildViewById(rootView, R.id.headline);
      if (headline == null) {
        id = R.id.headline;
        break missingId;
      }
      TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // Checked last, so if the ad view and an earlier view such as body are both absent, the
      // message names body.
      NativeAdView unifiedNativeAdView = ViewBindings.findChildViewById(rootView,
          R.id.unifiedNativeAdView);
      if (unifiedNativeAdView == null) {
        id = R.id.unifiedNativeAdView;
        break missingId;
      }
      // The root must be a CardView; any other root throws ClassCastException only after all seven
      // children were found.
      return new FrontpageBoxAdDfpSpanLayoutBinding((CardView) rootView, adMediaView, aspectFrame,
          body, ctaButton, headline, title, unifiedNativeAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
