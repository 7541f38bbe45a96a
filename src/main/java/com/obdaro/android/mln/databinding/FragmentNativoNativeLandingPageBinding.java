/*
 * Binds a landing page layout: a NestedScrollView root holding a content title, an author byline
 * and image, a preview image, a banner text, a WebView for page content and two guidelines.
 * inflate loads the layout. bind looks up eight children by id and takes the ninth field,
 * scrollView, from the root itself. Binding stops with a NullPointerException naming the first
 * missing id, so a constructed instance has no null fields. rootView and scrollView are the same
 * object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;

public final class FragmentNativoNativeLandingPageBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView authorByline;

  @NonNull
  public final ImageView authorImage;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final Guideline leftEdge;

  @NonNull
  public final TextView nativoSponsoredContentBanner;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final Guideline rightEdge;

  /**
   * Same object as rootView, filled in bind by a cast instead of an id lookup.
   */
  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The view found by the id web_content; the binding applies no WebView settings and loads
   * nothing into it.
   */
  @NonNull
  public final WebView webContent;

  /**
   * Private; bind calls it only once every looked-up view is non-null.
   */
  private FragmentNativoNativeLandingPageBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView authorByline, @NonNull ImageView authorImage,
      @NonNull TextView contentTitle, @NonNull Guideline leftEdge,
      @NonNull TextView nativoSponsoredContentBanner, @NonNull ImageView previewImage,
      @NonNull Guideline rightEdge, @NonNull NestedScrollView scrollView,
      @NonNull WebView webContent) {
    this.rootView = rootView;
    this.authorByline = authorByline;
    this.authorImage = authorImage;
    this.contentTitle = contentTitle;
    this.leftEdge = leftEdge;
    this.nativoSponsoredContentBanner = nativoSponsoredContentBanner;
    this.previewImage = previewImage;
    this.rightEdge = rightEdge;
    this.scrollView = scrollView;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNativoNativeLandingPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's declared layout params take effect only after a
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNativoNativeLandingPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params, but attaching stays false so the returned view
    // is the NestedScrollView that bind casts.
    View root = inflater.inflate(R.layout.fragment_nativo_native_landing_page, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNativoNativeLandingPageBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the view that was not found.
    int id;
    // Ids are checked from author_byline through right_edge, then web_content; the first null
    // leaves id at that view and breaks out.
    missingId: {
      id = R.id.author_byline;
      TextView authorByline = ViewBindings.findChildViewById(rootView, id);
      if (authorByline == null) {
        break missingId;
      }

      id = R.id.author_image;
      ImageView authorImage = ViewBindings.findChildViewById(rootView, id);
      if (authorImage == null) {
        break missingId;
      }

      id = R.id.content_title;
      TextView contentTitle = ViewBindings.findChildViewById(rootView, id);
      if (contentTitle == null) {
        break missingId;
      }

      id = R.id.left_edge;
      Guideline leftEdge = ViewBindings.findChildViewById(rootView, id);
      if (leftEdge == null) {
        break missingId;
      }

      id = R.id.nativo_sponsored_content_banner;
      TextView nativoSponsoredContentBanner = ViewBindings.findChildViewById(rootView, id);
      if (nativoSponsoredContentBanner == null) {
        break missingId;
      }

      id = R.id.preview_image;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.right_edge;
      Guideline rightEdge = ViewBindings.findChildViewById(rootView, id);
      if (rightEdge == null) {
        break missingId;
      }

      // No lookup is needed since the root is the scroll view. The cast throws ClassCastException
      // if the root has another type, and it runs before web_content is checked.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.web_content;
      WebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      // The first argument and scrollView are both the cast root, so rootView and scrollView end
      // up identical.
      return new FragmentNativoNativeLandingPageBinding((NestedScrollView) rootView, authorByline,
          authorImage, contentTitle, leftEdge, nativoSponsoredContentBanner, previewImage,
          rightEdge, scrollView, webContent);
    }
    // Converts the failed id to its resource name, such as one ending in id/web_content, for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
