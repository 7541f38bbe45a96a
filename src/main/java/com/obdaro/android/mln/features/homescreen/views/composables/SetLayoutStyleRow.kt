/*
 * A row-scoped lambda that lays out its own fixed-width inner Row. The label sits at the start and
 * the forward arrow at the end, with SpaceBetween filling the gap and both items centered
 * vertically.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForwardIos
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obdaro.android.mln.utils.style.kToolbarDebugMenuWidth

internal val SetLayoutStyleRow: @Composable (RowScope.() -> Unit) =
	@Composable {
		// Width is the shared debug menu width minus 10 dp, e.g. 220 becomes 210 dp, so the row
		// fits inside the menu's padding.
		Row(
			modifier = Modifier.width(kToolbarDebugMenuWidth - 10.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The label is listed before the icon, so SpaceBetween puts the label at the start
			// edge and the arrow at the end edge.
			Text(
				text = "Set Layout Style",
			)
			// Empty content description means screen readers get no label for the arrow.
			Icon(imageVector = Icons.Filled.ArrowForwardIos, "")
		}
	}
