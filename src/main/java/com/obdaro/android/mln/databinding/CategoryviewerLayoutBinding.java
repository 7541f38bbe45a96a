/*
 * Binds the category viewer screen: two ViewStubs, the audio dash frame, the content coordinator
 * layout, the pager and a nested snackbar binding. inflate creates the layout detached, attaches
 * it only on request, and passes the new root to bind. bind checks each id in order, wraps the
 * meter status view in FloatingSnackbarBinding, and uses the root FrameLayout itself as container.
 * A missing id ends the block through a break and is reported by resource name.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.categoryviewer.SubcategoryViewPager;
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding;

public final class CategoryviewerLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Points at the stub view itself. After a ViewStub is inflated it removes itself from the
   * hierarchy, so this field then refers to a detached stub, not the inflated content. toolbarStub
   * behaves the same way.
   */
  @NonNull
  public final ViewStub adStub;

  @NonNull
  public final FrameLayout audioDashFrame;

  @NonNull
  public final FrameLayout container;

  /**
   * Filled from the constructor parameter contentFrame, which bind looks up under the
   * contentLayout id.
   */
  @NonNull
  public final CoordinatorLayout contentLayout;

  /**
   * Nested binding, so the snackbar's children are reached through this object rather than through
   * fields here.
   */
  @NonNull
  public final FloatingSnackbarBinding meterStatus;

  @NonNull
  public final SubcategoryViewPager pager;

  @NonNull
  public final ViewStub toolbarStub;

  private CategoryviewerLayoutBinding(@NonNull FrameLayout rootView, @NonNull ViewStub adStub,
      @NonNull FrameLayout audioDashFrame, @NonNull FrameLayout container,
      @NonNull CoordinatorLayout contentFrame, @NonNull FloatingSnackbarBinding meterStatus,
      @NonNull SubcategoryViewPager pager, @NonNull ViewStub toolbarStub) {
    this.rootView = rootView;
    this.adStub = adStub;
    this.audioDashFrame = audioDashFrame;
    this.container = container;
    this.contentLayout = contentFrame;
    this.meterStatus = meterStatus;
    this.pager = pager;
    this.toolbarStub = toolbarStub;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryviewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CategoryviewerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent only supplies layout params. The add below runs
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.categoryviewer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryviewerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adStub;
      // Found as a stub, so the stub must still be in the hierarchy when bind runs. A stub already
      // inflated before binding is no longer found and is reported as missing.
      ViewStub adStub = ViewBindings.findChildViewById(rootView, id);
      if (adStub == null) {
        break missingId;
      }

      id = R.id.audio_dash_frame;
      FrameLayout audioDashFrame = ViewBindings.findChildViewById(rootView, id);
      if (audioDashFrame == null) {
        break missingId;
      }

      // The root itself serves as container, because findChildViewById searches only below the
      // root and cannot return it.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.contentLayout;
      CoordinatorLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.meter_status;
      View meterStatus = ViewBindings.findChildViewById(rootView, id);
      if (meterStatus == null) {
        break missingId;
      }
      // The view is null-checked first, so a missing meter_status is reported under its own id
      // before FloatingSnackbarBinding.bind runs.
      FloatingSnackbarBinding binding_meterStatus = FloatingSnackbarBinding.bind(meterStatus);

      id = R.id.pager;
      SubcategoryViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.toolbar_stub;
      ViewStub toolbarStub = ViewBindings.findChildViewById(rootView, id);
      if (toolbarStub == null) {
        break missingId;
      }

      return new CategoryviewerLayoutBinding((FrameLayout) rootView, adStub, audioDashFrame,
          container, contentFrame, binding_meterStatus, pager, toolbarStub);
    }
    // Reached only by a break. getResourceName turns the int id left in id into a readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
