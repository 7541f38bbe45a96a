/*
 * Wraps stream_display_ad_view_dfp, a CardView with an ad frame, a title and a bottom text view.
 * Both inflate overloads create the card without letting the inflater attach it, optionally add it
 * to the parent, and pass it to bind. bind resolves the children in a fixed order and throws on
 * the first missing one.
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

public final class StreamDisplayAdViewDfpBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * FrameLayout slot found by ad_view_frame; bind only checks that it exists, not what it
   * contains.
   */
  @NonNull
  public final FrameLayout adViewFrame;

  @NonNull
  public final TextView bottomTextview;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final TextView title;

  private StreamDisplayAdViewDfpBinding(@NonNull CardView rootView,
      @NonNull FrameLayout adViewFrame, @NonNull TextView bottomTextview,
      @NonNull CardView rootCard, @NonNull TextView title) {
    this.rootView = rootView;
    this.adViewFrame = adViewFrame;
    this.bottomTextview = bottomTextview;
    this.rootCard = rootCard;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so the method returns the card rather than the parent.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.stream_display_ad_view_dfp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamDisplayAdViewDfpBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_view_frame;
      FrameLayout adViewFrame = ViewBindings.findChildViewById(rootView, id);
      if (adViewFrame == null) {
        break missingId;
      }

      id = R.id.bottom_textview;
      TextView bottomTextview = ViewBindings.findChildViewById(rootView, id);
      if (bottomTextview == null) {
        break missingId;
      }

      // The cast sits between the bottom_textview and title lookups. So with a non-CardView root
      // and title missing, a ClassCastException is thrown instead of the missing-view error.
      CardView rootCard = (CardView) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new StreamDisplayAdViewDfpBinding((CardView) rootView, adViewFrame, bottomTextview,
          rootCard, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if bottom_textview is absent the block breaks with id equal to
    // R.id.bottom_textview, and title is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
