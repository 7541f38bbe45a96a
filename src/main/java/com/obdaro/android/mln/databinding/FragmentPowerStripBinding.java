/*
 * Wraps R.layout.fragment_power_strip, whose root view is itself the RecyclerView the binding
 * exposes. No child lookups take place: bind rejects a null view, casts it to RecyclerView, and
 * stores that same object in both the root field and the public field.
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

public final class FragmentPowerStripBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * The same object as rootView, set from the one cast view in bind.
   */
  @NonNull
  public final RecyclerView fragmentPowerStripRecyclerView;

  private FragmentPowerStripBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView fragmentPowerStripRecyclerView) {
    this.rootView = rootView;
    this.fragmentPowerStripRecyclerView = fragmentPowerStripRecyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPowerStripBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPowerStripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_power_strip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPowerStripBinding bind(@NonNull View rootView) {
    // A null view fails fast here with the message "rootView", before any cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView throws ClassCastException here. The later cast on the next
    // line repeats this cast on the same object.
    RecyclerView fragmentPowerStripRecyclerView = (RecyclerView) rootView;

    return new FragmentPowerStripBinding((RecyclerView) rootView, fragmentPowerStripRecyclerView);
  }
}
