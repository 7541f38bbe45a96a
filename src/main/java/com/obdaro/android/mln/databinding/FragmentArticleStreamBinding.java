/*
 * Binds the fragment_article_stream layout: a ConstraintLayout root with a ViewStub, an overlay
 * View, a FrameLayout and a RecyclerView. bind resolves the four children by id and builds the
 * binding, or throws with the name of the first id not found; the inflate overloads create the
 * tree and then defer to bind.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentArticleStreamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The stub is captured before it is ever inflated; once ViewStub.inflate runs, the stub removes
   * itself from its parent, so this field then points at a detached view and the inflated content
   * must be reached another way.
   */
  @NonNull
  public final ViewStub displayOptionStub;

  @NonNull
  public final View overlayShield;

  @NonNull
  public final FrameLayout paywallRootView;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentArticleStreamBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewStub displayOptionStub, @NonNull View overlayShield,
      @NonNull FrameLayout paywallRootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.displayOptionStub = displayOptionStub;
    this.overlayShield = overlayShield;
    this.paywallRootView = paywallRootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentArticleStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentArticleStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps the return value the layout root rather than parent, which is
    // what bind expects to receive.
    View root = inflater.inflate(R.layout.fragment_article_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentArticleStreamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // The ids mix camelCase (displayOptionStub, overlayShield) and snake_case names; each lookup
      // fails if the layout's view carries a different id.
      id = R.id.displayOptionStub;
      ViewStub displayOptionStub = ViewBindings.findChildViewById(rootView, id);
      if (displayOptionStub == null) {
        break missingId;
      }

      id = R.id.overlayShield;
      View overlayShield = ViewBindings.findChildViewById(rootView, id);
      if (overlayShield == null) {
        break missingId;
      }

      id = R.id.paywall_root_view;
      FrameLayout paywallRootView = ViewBindings.findChildViewById(rootView, id);
      if (paywallRootView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // ClassCastException here if the layout root is not a ConstraintLayout.
      return new FragmentArticleStreamBinding((ConstraintLayout) rootView, displayOptionStub,
          overlayShield, paywallRootView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
