/*
 * Stored as a value, not a function, so every caller shares this one lambda, and its Text inherits
 * the ambient style.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Row-scoped slot content holding one fixed label, so the caller's row lays it out beside any
 * other items it adds.
 */
internal val SelectAnotherAppLabel: @Composable (RowScope.() -> Unit) =
	@Composable {
		Text(text = "Select Another App")
	}
