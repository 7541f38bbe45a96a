/*
 * Wraps stream_text_layout, whose root is a MaxLineTextViewGroup holding title and description
 * TextViews. Besides its own inflate paths, its bind is called by the ad bindings on their
 * full_text child. Any view passed in must meet the same rules: both IDs present below it, and the
 * view itself a MaxLineTextViewGroup.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.MaxLineTextViewGroup;

public final class StreamTextLayoutBinding implements ViewBinding {
  @NonNull
  private final MaxLineTextViewGroup rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView title;

  private StreamTextLayoutBinding(@NonNull MaxLineTextViewGroup rootView,
      @NonNull TextView description, @NonNull TextView title) {
    this.rootView = rootView;
    this.description = description;
    this.title = title;
  }

  @Override
  @NonNull
  public MaxLineTextViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static StreamTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StreamTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from the parent only; attachment is done by hand afterwards. That needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.stream_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StreamTextLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // description is checked before title, so when both are missing the error names description.
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast comes only after both lookups, so a root of the wrong type fails with
      // ClassCastException only when both children exist.
      return new StreamTextLayoutBinding((MaxLineTextViewGroup) rootView, description, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
