/*
 * Binds the debug screen layout, whose root is a ScrollView, to two switches and an information
 * text view. inflate creates the layout detached, adds it to parent only on request, and then
 * binds the new root. bind looks up the enabled switch, the information text and the webview
 * switch by id, and reuses the root as debugScroll. The first id that returns null is named in a
 * NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class DebugLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch debugEnabledSwitch;

  @NonNull
  public final TextView debugInformation;

  /**
   * The same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ScrollView debugScroll;

  @NonNull
  public final Switch webviewDebugSwitch;

  private DebugLayoutBinding(@NonNull ScrollView rootView,
      @NonNull Switch debugEnabledSwitch,
      @NonNull TextView debugInformation,
      @NonNull ScrollView debugScroll,
      @NonNull Switch webviewDebugSwitch) {
    this.rootView = rootView;
    this.debugEnabledSwitch = debugEnabledSwitch;
    this.debugInformation = debugInformation;
    this.debugScroll = debugScroll;
    this.webviewDebugSwitch = webviewDebugSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's own ScrollView root, which bind
    // then receives.
    View root = inflater.inflate(R.layout.debug_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.debug_enabled_switch;
      // Typed as android.widget.Switch, so the view under this id must be that class or a
      // subclass, or the assignment throws ClassCastException.
      Switch debugEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.debug_information;
      TextView debugInformation = ViewBindings.findChildViewById(rootView, id);
      if (debugInformation == null) {
        break missingId;
      }

      // Cast, not looked up, because findChildViewById searches only below the root. This cast
      // runs between the lookups, so a root that is not a ScrollView fails before
      // webview_debug_switch is checked.
      ScrollView debugScroll = (ScrollView) rootView;

      id = R.id.webview_debug_switch;
      Switch webviewDebugSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webviewDebugSwitch == null) {
        break missingId;
      }

      return new DebugLayoutBinding((ScrollView) rootView, debugEnabledSwitch, debugInformation,
          debugScroll, webviewDebugSwitch);
    }
    // Reached only through a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
