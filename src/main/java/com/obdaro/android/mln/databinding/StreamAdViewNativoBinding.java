/*
 * Wraps stream_ad_view_nativo, a CardView with an image, a disclaimer text, a nested text block
 * and a StreamFooterViewGroup. Inflation and binding follow the same route: the inflate overloads
 * produce the card, and bind resolves each child in a fixed order. bind turns full_text into a
 * StreamTextLayoutBinding and reports the first missing ID in a NullPointerException.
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

public final class StreamAdViewNativoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView adContentImage;

  @NonNull
  public final TextView disclaimer;

  /**
   * Holds the nested text binding built from the full_text child, not the raw view.
   */
  @NonNull
  public final StreamTextLayoutBinding fullText;

  @NonNull
  public final CardView rootCard;

  @NonNull
  public final StreamFooterViewGroup streamFooter;

  private StreamAdViewNativoBinding(@NonNull CardView rootView, @NonNull ImageView adContentImage,
      @NonNull TextView disclaimer, @NonNull StreamTextLayoutBinding fullText,
      @NonNull CardView rootCard, @NonNull StreamFooterViewGroup streamFooter) {
    this.rootView = rootView;
    this.adContentImage = adContentImage;
    this.disclaimer = disclaimer;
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
  public static StreamAdViewNativoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamAdViewNativoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the card itself; the optional parent only supplies
    // layout params. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.stream_ad_view_nativo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamAdViewNativoBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_content_image;
      ImageView adContentImage = ViewBindings.findChildViewById(rootView, id);
      if (adContentImage == null) {
        break missingId;
      }

      id = R.id.disclaimer;
      TextView disclaimer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimer == null) {
        break missingId;
      }

      id = R.id.full_text;
      View fullText = ViewBindings.findChildViewById(rootView, id);
      if (fullText == null) {
        break missingId;
      }
      // The nested bind requires title and description under full_text and a MaxLineTextViewGroup
      // root. Either failure surfaces here, ahead of the stream_footer check.
      StreamTextLayoutBinding binding_fullText = StreamTextLayoutBinding.bind(fullText);

      // Same object as rootView. A root that is not a CardView throws ClassCastException at this
      // cast.
      CardView rootCard = (CardView) rootView;

      id = R.id.stream_footer;
      StreamFooterViewGroup streamFooter = ViewBindings.findChildViewById(rootView, id);
      if (streamFooter == null) {
        break missingId;
      }

      return new StreamAdViewNativoBinding((CardView) rootView, adContentImage, disclaimer,
          binding_fullText, rootCard, streamFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, when disclaimer is absent the block breaks with id equal to R.id.disclaimer,
    // and full_text and stream_footer are never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
