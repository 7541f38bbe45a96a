/*
 * Wraps fragment_video_stream, whose root is itself a RecyclerView with no other required views.
 * inflate builds the tree and hands it to bind, which only checks for null and casts.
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

public final class FragmentVideoStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentVideoStreamBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoStreamBinding bind(@NonNull View rootView) {
    // The explicit check stops a null root before the cast; the NullPointerException carries just
    // the parameter name. A non-null root that is not a RecyclerView fails the cast with
    // ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentVideoStreamBinding((RecyclerView) rootView);
  }
}
