/*
 * Everything the home toolbar needs: the logo URL, settings and notification click handlers, a
 * notification count, style parameters, and debug menu parameters that may be null.
 */
package com.obdaro.android.mln.features.homescreen.views.utils.model

data class HomeScreenToolbarParams(
    val logoURL: String,
    val onSettingsClick: () -> Unit,
    val onNotificationsClick: () -> Unit,
    val notificationNumber : Int,
    val toolbarStyleParams: HomeScreenToolbarStyleParams,
    val debugMenuParams: HomeScreenToolbarDebugMenuParams?
)
