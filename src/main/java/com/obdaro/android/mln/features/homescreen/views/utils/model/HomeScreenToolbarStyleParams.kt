/*
 * Holds the background color and icon tint color used to style a toolbar.
 */
package com.obdaro.android.mln.features.homescreen.views.utils.model

import androidx.compose.ui.graphics.Color

data class HomeScreenToolbarStyleParams(
        val background: Color,
        val iconTint: Color
)
