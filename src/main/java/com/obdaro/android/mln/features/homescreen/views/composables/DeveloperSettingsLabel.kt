/*
 * Kept as a lambda value so it can be passed straight to a RowScope content parameter; the Text
 * takes the surrounding text style and color.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped slot content with a fixed label; any click handling belongs to the caller.
 */
internal val DeveloperSettingsLabel: @Composable (RowScope.() -> Unit) =
	@Composable {
		Text(text = "Developer Settings")
	}
