/*
 * Lets the view model ask the current home fragment to refresh alert data or insert alert cells.
 */
package com.obdaro.android.mln.features.homescreen.views.utils.listeners

interface RefreshAlertsListener {
  fun refreshAlerts()
  fun insertAlerts()
}
