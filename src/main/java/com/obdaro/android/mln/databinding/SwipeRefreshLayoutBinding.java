/*
 * Wraps swipe_refresh_layout, whose root is a SwipeRefreshLayout wrapping an
 * EmptiableListContainer. inflate creates the root unattached and optionally adds it to the given
 * parent. bind needs just one child lookup, then exposes the root twice, as getRoot and as
 * refreshLayout.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.streams.util.EmptiableListContainer;

public final class SwipeRefreshLayoutBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final EmptiableListContainer emptyListContainer;

  /**
   * Identical object to rootView, assigned from the cast root in bind.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private SwipeRefreshLayoutBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull EmptiableListContainer emptyListContainer,
      @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.emptyListContainer = emptyListContainer;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeRefreshLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only. With attachToParent true and no parent, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.swipe_refresh_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeRefreshLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first required view that is missing.
    int id;
    missingId: {
      // This is the only lookup in bind, so the only missing-view error this class can raise names
      // emptyListContainer.
      id = R.id.emptyListContainer;
      EmptiableListContainer emptyListContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyListContainer == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root of another type passes the lookup and then
      // throws ClassCastException here.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      return new SwipeRefreshLayoutBinding((SwipeRefreshLayout) rootView, emptyListContainer, refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message always ends with the emptyListContainer resource name, because id is assigned
    // nowhere else.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
