/*
 * Declares dp sizes for toolbar icons and menus, and settings-row padding and text spacing.
 */
package com.obdaro.android.mln.utils.style

import androidx.compose.ui.unit.dp

val kToolbarIconSize = 22.dp
val kToolbarIconBoxWidth = 60.dp
val kToolbarDebugMenuWidth = 220.dp

val kSettingsStartPadding = 19.dp
val kSettingsEndPadding = 61.dp
val kSettingsTopPadding = 15.dp
val kSettingsBottomPadding = 16.dp
val kSettingsScapeBetweenText = 2.dp
