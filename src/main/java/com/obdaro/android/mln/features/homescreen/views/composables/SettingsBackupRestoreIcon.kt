/*
 * Icon lambda for the Material settings-backup-restore vector, which Icon tints with the current
 * content color at its default size.
 */
package com.obdaro.android.mln.features.homescreen.views.composables

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SettingsBackupRestore
import androidx.compose.runtime.Composable

/**
 * Plain slot with no RowScope receiver, so it fits icon slots rather than row content.
 */
internal val SettingsBackupRestoreIcon: @Composable (() -> Unit) =
	@Composable {
		Icon(Icons.Filled.SettingsBackupRestore, "")
	}
