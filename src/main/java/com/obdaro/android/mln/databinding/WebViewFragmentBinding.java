/*
 * Binds the web_view_fragment layout, whose FrameLayout root holds a WebView and a LinearLayout
 * container. inflate builds the tree and passes it to bind, which resolves both children and
 * throws on the first absent one. A returned binding therefore has both fields set.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class WebViewFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Read from the id webView, which is spelled in camel case, unlike web_view_fragment_container.
   */
  @NonNull
  public final WebView webView;

  @NonNull
  public final LinearLayout webViewFragmentContainer;

  private WebViewFragmentBinding(@NonNull FrameLayout rootView, @NonNull WebView webView,
      @NonNull LinearLayout webViewFragmentContainer) {
    this.rootView = rootView;
    this.webView = webView;
    this.webViewFragmentContainer = webViewFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return this.rootView;
  }

  @NonNull
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, and the addView below does the attaching, so a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.web_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewFragmentBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id still in "id".
    int id;
    missingId: {
      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.web_view_fragment_container;
      LinearLayout webViewFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (webViewFragmentContainer == null) {
        break missingId;
      }

      // Casts the root to FrameLayout, so a root of another type throws ClassCastException instead
      // of the missing-view error.
      return new WebViewFragmentBinding((FrameLayout) rootView, webView, webViewFragmentContainer);
    }
    // Only the first missing id is named; for example, if both children are absent, the message
    // names webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
