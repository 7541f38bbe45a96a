/*
 * Wraps the view_scrollable_viewholder layout so that its ConstraintLayout root and three named
 * children can be reached through final fields instead of repeated lookups. Both inflate overloads
 * build the view tree and pass it to bind. bind resolves each child once and either returns a
 * fully filled binding or throws, so no field is ever left null.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class ViewScrollableViewholderBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView additionalTopics;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView seeAll;

  private ViewScrollableViewholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView additionalTopics, @NonNull RecyclerView recyclerView,
      @NonNull TextView seeAll) {
    this.rootView = rootView;
    this.additionalTopics = additionalTopics;
    this.recyclerView = recyclerView;
    this.seeAll = seeAll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static ViewScrollableViewholderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScrollableViewholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching. Here the parent only supplies layout
    // params, and the addView below does the attaching, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_scrollable_viewholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScrollableViewholderBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.additional_topics;
      TextView additionalTopics = ViewBindings.findChildViewById(rootView, id);
      if (additionalTopics == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.see_all;
      TextView seeAll = ViewBindings.findChildViewById(rootView, id);
      if (seeAll == null) {
        break missingId;
      }

      return new ViewScrollableViewholderBinding((ConstraintLayout) rootView, additionalTopics,
          recyclerView, seeAll);
    }
    // Only the first absent child in check order is reported. For example, with recycler_view
    // absent the message ends with a name of the form package:id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
