/*
 * Binds the fragment_audio_dashboard layout, a LinearLayout root holding an
 * AudioDashboardViewGroup and a plain View with id dash_click_out. inflate produces the tree and
 * calls bind, which finds both children or throws naming the first missing id, so the two public
 * fields are never null.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.audio.views.AudioDashboardViewGroup;

public final class FragmentAudioDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioDashboardViewGroup contentRoot;

  @NonNull
  public final View dashClickOut;

  private FragmentAudioDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull AudioDashboardViewGroup contentRoot, @NonNull View dashClickOut) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.dashClickOut = dashClickOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back; addView on the next line attaches
    // it and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_audio_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each lookup; if content_root is missing, the block exits at once with that
    // id and dash_click_out is not searched.
    missingId: {
      id = R.id.content_root;
      AudioDashboardViewGroup contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.dash_click_out;
      View dashClickOut = ViewBindings.findChildViewById(rootView, id);
      if (dashClickOut == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentAudioDashboardBinding((LinearLayout) rootView, contentRoot, dashClickOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
