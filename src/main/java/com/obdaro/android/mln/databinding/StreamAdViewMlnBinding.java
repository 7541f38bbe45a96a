/*
 * Wraps stream_ad_view_mln, a CardView holding an image, a call-to-action text, a nested text
 * block and a StreamFooterViewGroup. The inflate overloads create the card and hand it to bind.
 * bind checks each required child in order and wraps the full_text child in its own
 * StreamTextLayoutBinding. It throws, naming the first ID it cannot find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.StreamFooterViewGroup;

public final class StreamAdViewMlnBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adContentImage;

  @NonNull
  public final TextView callToAction;

  /**
   * A nested binding rather than a view: its root is the full_text child, and its title and
   * description are reached through it.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterViewGroup streamFooter;

  private StreamAdViewMlnBinding(@NonNull CardView rootView, @NonNull ImageView adContentImage,
      @NonNull TextView callToAction, @NonNull StreamTextLayoutBinding fullText,
      @NonNull CardView rootCard, @NonNull StreamFooterViewGroup streamFooter) {
    this.rootView = rootView;
    this.adContentImage = adContentImage;
    this.callToAction = callToAction;
    this.fullText = fullText;
    this.rootCard = rootCard;
    this.streamFooter = streamFooter;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamAdViewMlnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewMlnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only shapes layout params, since attachment is done separately below.
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.stream_ad_view_mln, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewMlnBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_content_image;
      ImageView adContentImage = ViewBindings.findChildViewById(rootView, id);
      if (adContentImage == null) {
        break missingId;
      }

      id = R.id.call_to_action;
      TextView callToAction = ViewBindings.findChildViewById(rootView, id);
      if (callToAction == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = ViewBindings.findChildViewById(rootView, id);
      if (fullText == null) {
        break missingId;
      }
      // Delegates to the nested bind, which can throw its own missing-view error naming
      // description or title before stream_footer is ever checked.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      // rootCard is the same CardView as rootView. The cast throws ClassCastException if the root
      // is some other type, even when stream_footer is also missing.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      StreamFooterViewGroup streamFooter = ViewBindings.findChildViewById(rootView, id);
      if (streamFooter == null) {
        break missingId;
      }

      return new StreamAdViewMlnBinding((CardView) rootView, adContentImage, callToAction,
          binding_fullText, rootCard, streamFooter);
    }
    // id keeps the last value assigned before the break. For example, it is R.id.stream_footer
    // when only the footer is absent, so the message names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
