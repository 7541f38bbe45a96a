/*
 * Declares the member-injection hook Hilt uses for the login activity.
 */
package com.obdaro.android.mln.articles.paywall.view;

@SuppressWarnings("deprecation")
public interface PaywallLoginActivity_GeneratedInjector {
  void injectPaywallLoginActivity(PaywallLoginActivity paywallLoginActivity);
}
