/*
 * Icon lambda for the highlighter drawable; painterResource loads it and Icon recolors it with the
 * ambient content color.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.obdaro.android.mln.R

/**
 * Icon-only slot; the empty description leaves no accessibility label for this drawable.
 */
internal val TheHighlighterStyleIcon: @Composable (() -> Unit) =
	@Composable {
		Icon(painterResource(R.drawable.the_highlighter_icn), "")
	}
