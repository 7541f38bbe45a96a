/*
 * Binds the common card text and footer layout to a MaxLineTextViewGroup and two text views.
 * inflate creates the layout detached, attaches it to parent only when requested, and then binds
 * the returned root. bind looks up each of the three ids in turn and builds the binding only after
 * all are found. Otherwise the first missing id, converted to its resource name, is thrown in a
 * NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class CommonCardTextAndFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaxLineTextViewGroup CardItemGroupTextView;

  @NonNull
  public final TextView viewGallerySubtitle;

  @NonNull
  public final TextView viewGalleryTitle;

  private CommonCardTextAndFooterBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaxLineTextViewGroup CardItemGroupTextView, @NonNull TextView viewGallerySubtitle,
      @NonNull TextView viewGalleryTitle) {
    this.rootView = rootView;
    this.CardItemGroupTextView = CardItemGroupTextView;
    this.viewGallerySubtitle = viewGallerySubtitle;
    this.viewGalleryTitle = viewGalleryTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonCardTextAndFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonCardTextAndFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own root. That root is what bind
    // receives and what getRoot later returns.
    View root = inflater.inflate(R.layout.common_card_text_and_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonCardTextAndFooterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id._card_item_group_text_view;
      // Typed as MaxLineTextViewGroup, so the view under this id must be of that class or a
      // subclass, or the assignment throws ClassCastException.
      MaxLineTextViewGroup CardItemGroupTextView = ViewBindings.findChildViewById(rootView, id);
      if (CardItemGroupTextView == null) {
        break missingId;
      }

      id = R.id.view_gallery_subtitle;
      TextView viewGallerySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGallerySubtitle == null) {
        break missingId;
      }

      id = R.id.view_gallery_title;
      TextView viewGalleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (viewGalleryTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all three lookups have passed, so a root that is not a
      // ConstraintLayout throws ClassCastException only once every child has been found.
      return new CommonCardTextAndFooterBinding((ConstraintLayout) rootView,
          CardItemGroupTextView, viewGallerySubtitle, viewGalleryTitle);
    }
    // id holds the last id assigned before the break. For example, a missing view_gallery_title is
    // reported after the two earlier lookups succeed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
