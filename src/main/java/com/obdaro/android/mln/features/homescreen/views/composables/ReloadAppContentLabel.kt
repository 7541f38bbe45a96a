/*
 * A lambda value for a RowScope slot, whose Text uses the default style of the composition it
 * lands in.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped slot content with a fixed label; it only renders text and triggers no reload itself.
 */
internal val ReloadAppContentLabel: @Composable (RowScope.() -> Unit) =
	@Composable {
		Text(text = "Reload App Content")
	}
