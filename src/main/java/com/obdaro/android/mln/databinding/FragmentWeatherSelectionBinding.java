/*
 * Binds fragment_weather_selection, whose root is a SwipeRefreshLayout wrapping a RecyclerView.
 * bind looks up the list by id. It then exposes the root under two names: the private rootView
 * returned by getRoot and the public refreshLayout. inflate builds the tree and calls bind.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentWeatherSelectionBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView conditionsList;

  /**
   * Same object as rootView; it comes from casting the root, not from a child search.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private FragmentWeatherSelectionBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView conditionsList, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.conditionsList = conditionsList;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWeatherSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot stays false so the parent only gives layout params; addView then needs a non-null
   * parent when attachToParent is true.
   */
  @NonNull
  public static FragmentWeatherSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_weather_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWeatherSelectionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      RecyclerView conditionsList = ViewBindings.findChildViewById(rootView, R.id.conditions_list);
      if (conditionsList == null) {
        id = R.id.conditions_list;
        break missingId;
      }
      // Runs only after conditions_list is found. A root of the wrong type without the list
      // reports the missing id instead; one with the list fails here with ClassCastException.
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentWeatherSelectionBinding((SwipeRefreshLayout) rootView, conditionsList,
          refreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
