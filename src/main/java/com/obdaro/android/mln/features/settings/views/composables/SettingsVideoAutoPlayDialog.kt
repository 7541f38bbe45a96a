/*
 * Shows a modal radio-button dialog for choosing the video autoplay mode and saves the choice
 * through SettingsViewModel. The dialog appears only while the view model's uiState flag
 * isVideoAutoPlayModalVisible is true. The chosen label is held in local remembered state until OK
 * is pressed. saveAutoPlayOption then converts the label back to its list index, stores it and
 * clears the flag.
 */
package com.obdaro.android.mln.features.settings.views.composables

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel

@Composable
fun SettingsVideoAutoPlayDialog(
    viewModel: SettingsViewModel,
    title: String,
    currentSelection: Int
) {
    // The order fixes the stored index: 0 is enabled, 1 is Wi-Fi only and 2 is disabled, and
    // saveAutoPlayOption relies on the same order.
    val optionsList = listOf(
        stringResource(R.string.enabled),
        stringResource(R.string.wifi_only),
        stringResource(R.string.disabled)
    )
    // Read here because saveAutoPlayOption runs in a click handler outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // currentSelection must be 0 to 2 or the indexing throws; remember has no key, so a later
    // change of currentSelection does not by itself reset the pending choice.
    var (selectedOption, onOptionSelected) = remember { mutableStateOf(optionsList[currentSelection]) }

    if (viewModel.uiState.isVideoAutoPlayModalVisible) {
        // Dismissing hides the dialog and restores the stored selection
        Dialog(onDismissRequest = { viewModel.uiState.isVideoAutoPlayModalVisible = false
            onOptionSelected(optionsList[currentSelection])
        }) {
            Surface(
                modifier = Modifier.width(289.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color.White
            ) {
                Column {
                    Text(text = title)
                    Column {
                        // The whole row and its radio button both set the same choice, so tapping
                        // the label selects it too.
                        optionsList.forEach { text ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(
                                        selected = (text == selectedOption),
                                        onClick = { onOptionSelected(text) }
                                    )
                            ) {
                                RadioButton(
                                    selected = (text == selectedOption),
                                    onClick = { onOptionSelected(text) }
                                )
                                Text(text = text)
                            }
                        }
                    }
                    TextButton(onClick = {
                        saveAutoPlayOption(viewModel, context, optionsList, selectedOption, onOptionSelected)
                    }) {
                        Text(text = stringResource(android.R.string.ok))
                    }
                }
            }
        }
    }
}

private fun saveAutoPlayOption(
    viewModel: SettingsViewModel,
    context: Context,
    optionsList: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
) {
    // indexOf maps the label back to 0, 1 or 2, so the Wi-Fi only label gives 1; if two labels
    // read the same, it returns the first match.
    viewModel.saveAutoPlayVideosSetting(
        context,
        optionsList.indexOf(selectedOption)
    )
    onOptionSelected(selectedOption)
    // Clearing the flag removes the dialog on the next recomposition.
    viewModel.uiState.isVideoAutoPlayModalVisible = false
}
