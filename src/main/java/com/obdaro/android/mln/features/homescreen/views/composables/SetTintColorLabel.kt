/*
 * A lambda value usable as RowScope content, drawing the label in whatever text style and color
 * surround it.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped slot content with a fixed label; the text is hardcoded, not loaded from string
 * resources.
 */
internal val SetTintColorLabel: @Composable (RowScope.() -> Unit) =
	@Composable {
		Text(text = "Set Tint color")
	}
