/*
 * An event of this type can describe its screen as text for Quantcast.
 */
package com.obdaro.android.mln.session.quantcast.analytics;

/**
 * An event that Quantcast logs by the screen it happened on.
 */
public interface QuantcastEvent {

    String getNavigationContextString();
}
