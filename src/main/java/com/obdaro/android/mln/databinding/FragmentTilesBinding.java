/*
 * Wraps R.layout.fragment_tiles, whose root is a RecyclerView. bind rejects null, casts the root
 * once, and stores that same object both as the root and as fragmentTilesRecyclerView. No child
 * lookups take place, so the only failures are a null view or a root of another class.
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

public final class FragmentTilesBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Always the same object as rootView, so either reference reaches the one RecyclerView.
   */
  @NonNull
  public final RecyclerView fragmentTilesRecyclerView;

  private FragmentTilesBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView fragmentTilesRecyclerView) {
    this.rootView = rootView;
    this.fragmentTilesRecyclerView = fragmentTilesRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tiles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTilesBinding bind(@NonNull View rootView) {
    // Checked even though the parameter is marked @NonNull; a null view throws with the message
    // "rootView" before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a RecyclerView. The constructor call below
    // casts the same object again.
    RecyclerView fragmentTilesRecyclerView = (RecyclerView) rootView;

    return new FragmentTilesBinding((RecyclerView) rootView, fragmentTilesRecyclerView);
  }
}
