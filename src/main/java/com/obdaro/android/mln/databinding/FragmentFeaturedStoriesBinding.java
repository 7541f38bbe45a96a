/*
 * Binds a layout whose root view is itself the featured list RecyclerView, so no child lookups are
 * needed. inflate loads the layout; bind only checks the root for null and casts it. The same
 * object is exposed both through getRoot and as featuredListRecyclerView.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentFeaturedStoriesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Same instance as rootView; the root holds no separate list.
   */
  @NonNull
  public final RecyclerView featuredListRecyclerView;

  private FragmentFeaturedStoriesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView featuredListRecyclerView) {
    this.rootView = rootView;
    this.featuredListRecyclerView = featuredListRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeaturedStoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeaturedStoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_featured_stories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeaturedStoriesBinding bind(@NonNull View rootView) {
    // An explicit check, because the cast below accepts null and would otherwise yield a binding
    // with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A cast rather than a lookup, so a root of another type throws ClassCastException instead of
    // the missing-view NullPointerException thrown by the other bind methods.
    RecyclerView featuredListRecyclerView = (RecyclerView) rootView;

    return new FragmentFeaturedStoriesBinding((RecyclerView) rootView, featuredListRecyclerView);
  }
}
