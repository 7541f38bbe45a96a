/*
 * Binds a layout made of a single RecyclerView with no bound children; the binding only hands back
 * that root, typed as RecyclerView, from getRoot. inflate loads the layout and passes its root to
 * bind, which checks it for null and casts it.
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

public final class FragmentGalleryStreamBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  private FragmentGalleryStreamBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGalleryStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching happens afterwards and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_gallery_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGalleryStreamBinding bind(@NonNull View rootView) {
    // Needed because casting null to RecyclerView succeeds and would store a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentGalleryStreamBinding((RecyclerView) rootView);
  }
}
