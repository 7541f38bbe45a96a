/*
 * Holds typed references to the views of the article layout, so callers reach them through fields
 * instead of repeated lookups. inflate adds the layout's views straight into a parent the caller
 * supplies and then calls bind on that parent, so the parent becomes the binding's root. bind
 * looks up the required ids in a fixed order inside a labeled block. It wraps the three
 * related-item views and the subscription view in their own binding classes. The binding is built
 * only after every lookup succeeds, and the first id that is not found is reported in a
 * NullPointerException.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.views.ScrollProxyFrame;

public final class ArticleViewGroupLayoutBinding implements ViewBinding {
  /**
   * Root of the binding. After inflate this is the caller's parent, not a view created here, so
   * getRoot returns that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView bottomAdDisclaimer;

  @NonNull
  public final View cardBackground;

  @NonNull
  public final View contentCover;

  @NonNull
  public final TextView foldAdDisclaimer;

  @NonNull
  public final TextView footerAdDisclaimer;

  @NonNull
  public final ProgressBar loadingSpinner;

  @NonNull
  public final TextView nextLabel;

  /**
   * Nested binding for the first related-item view, so its children are reached through this
   * object rather than stored here. related2 and related3 follow the same pattern.
   */
  @NonNull
  public final ArticleRelatedLayoutBinding related1;

  @NonNull
  public final ArticleRelatedLayoutBinding related2;

  @NonNull
  public final ArticleRelatedLayoutBinding related3;

  @NonNull
  public final TextView relatedArticle;

  @NonNull
  public final ScrollProxyFrame scrollProxy;

  /**
   * Nested binding over the view found under subscription_topper, built by
   * ViewSubscriptionViewholderBinding.bind.
   */
  @NonNull
  public final ViewSubscriptionViewholderBinding subscriptionTopper;

  @NonNull
  public final ScrollView taboolaFrame;

  @NonNull
  public final WebView webView;

  private ArticleViewGroupLayoutBinding(@NonNull View rootView, @NonNull TextView bottomAdDisclaimer,
      @NonNull View cardBackground, @NonNull View contentCover,
      @NonNull TextView foldAdDisclaimer, @NonNull TextView footerAdDisclaimer,
      @NonNull ProgressBar loadingSpinner, @NonNull TextView nextLabel,
      @NonNull ArticleRelatedLayoutBinding related1, @NonNull ArticleRelatedLayoutBinding related2,
      @NonNull ArticleRelatedLayoutBinding related3, @NonNull TextView relatedArticle,
      @NonNull ScrollProxyFrame scrollProxy,
      @NonNull ViewSubscriptionViewholderBinding subscriptionTopper,
      @NonNull ScrollView taboolaFrame, @NonNull WebView webView) {
    this.rootView = rootView;
    this.bottomAdDisclaimer = bottomAdDisclaimer;
    this.cardBackground = cardBackground;
    this.contentCover = contentCover;
    this.foldAdDisclaimer = foldAdDisclaimer;
    this.footerAdDisclaimer = footerAdDisclaimer;
    this.loadingSpinner = loadingSpinner;
    this.nextLabel = nextLabel;
    this.related1 = related1;
    this.related2 = related2;
    this.related3 = related3;
    this.relatedArticle = relatedArticle;
    this.scrollProxy = scrollProxy;
    this.subscriptionTopper = subscriptionTopper;
    this.taboolaFrame = taboolaFrame;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Needs a parent and takes no attachToParent flag. With a non-null parent, the two-argument
   * LayoutInflater.inflate attaches the inflated views to that parent and returns it.
   */
  @NonNull
  public static ArticleViewGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated non-null, but this check makes a null parent fail at once with
    // the name "parent", before any inflation starts.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.article_view_group_layout, parent);
    // Binding the parent, not a returned child, is what makes the caller's parent the root that
    // getRoot returns.
    return bind(parent);
  }

  @NonNull
  public static ArticleViewGroupLayoutBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still names the view that was missing.
    int id;
    // Every successful path returns from inside this block. Leaving the block happens only through
    // a break, which leads to the exception below.
    missingId: {
      id = R.id.bottom_ad_disclaimer;
      // ViewBindings.findChildViewById searches below the root, not the root itself, and returns
      // null when no view has the id. The result is cast to the declared type, so a view of
      // another type under this id throws ClassCastException instead of reaching the null check.
      TextView bottomAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (bottomAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.card_background;
      View cardBackground = ViewBindings.findChildViewById(rootView, id);
      if (cardBackground == null) {
        break missingId;
      }

      id = R.id.content_cover;
      View contentCover = ViewBindings.findChildViewById(rootView, id);
      if (contentCover == null) {
        break missingId;
      }

      id = R.id.fold_ad_disclaimer;
      TextView foldAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (foldAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.footer_ad_disclaimer;
      TextView footerAdDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (footerAdDisclaimer == null) {
        break missingId;
      }

      id = R.id.loading_spinner;
      ProgressBar loadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (loadingSpinner == null) {
        break missingId;
      }

      id = R.id.next_label;
      TextView nextLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextLabel == null) {
        break missingId;
      }

      id = R.id.related_1;
      View related1 = ViewBindings.findChildViewById(rootView, id);
      if (related1 == null) {
        break missingId;
      }
      // The raw view is null-checked before it is wrapped, so a missing related_1 is reported
      // under its own id. The constructor receives the wrapping binding, not the raw view.
      ArticleRelatedLayoutBinding binding_related1 = ArticleRelatedLayoutBinding.bind(related1);

      id = R.id.related_2;
      View related2 = ViewBindings.findChildViewById(rootView, id);
      if (related2 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related2 = ArticleRelatedLayoutBinding.bind(related2);

      id = R.id.related_3;
      View related3 = ViewBindings.findChildViewById(rootView, id);
      if (related3 == null) {
        break missingId;
      }
      ArticleRelatedLayoutBinding binding_related3 = ArticleRelatedLayoutBinding.bind(related3);

      id = R.id.related_article;
      TextView relatedArticle = ViewBindings.findChildViewById(rootView, id);
      if (relatedArticle == null) {
        break missingId;
      }

      id = R.id.scroll_proxy;
      ScrollProxyFrame scrollProxy = ViewBindings.findChildViewById(rootView, id);
      if (scrollProxy == null) {
        break missingId;
      }

      id = R.id.subscription_topper;
      View subscriptionTopper = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTopper == null) {
        break missingId;
      }
      // Same wrap-after-check order as the related views: the constructor stores the subscription
      // binding, not the raw view.
      ViewSubscriptionViewholderBinding binding_subscriptionTopper = ViewSubscriptionViewholderBinding.bind(subscriptionTopper);

      id = R.id.taboola_frame;
      ScrollView taboolaFrame = ViewBindings.findChildViewById(rootView, id);
      if (taboolaFrame == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what lets every field be
      // annotated non-null.
      return new ArticleViewGroupLayoutBinding(rootView, bottomAdDisclaimer, cardBackground,
          contentCover, foldAdDisclaimer, footerAdDisclaimer, loadingSpinner, nextLabel,
          binding_related1, binding_related2, binding_related3, relatedArticle, scrollProxy,
          binding_subscriptionTopper, taboolaFrame, webView);
    }
    // getResourceName turns the int id into its full resource name. For example, if
    // loading_spinner is absent, the first five lookups pass, id still holds R.id.loading_spinner,
    // and the message ends in id/loading_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
