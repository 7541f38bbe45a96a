/*
 * Checks whether the paywall applies to an id, giving true, false or null.
 */
package com.obdaro.android.mln.articles.paywall.utils

interface PaywallChecker {
    fun checkPaywall(id: String): Boolean?
}
