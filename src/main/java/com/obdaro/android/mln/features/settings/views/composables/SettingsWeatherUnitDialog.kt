/*
 * Shows a modal for choosing a temperature unit from a Celsius and a Fahrenheit label, and
 * composes it only while a visibility flag on the view model's UI state is true. The dialog keeps
 * a local selection that starts from the passed index. Tapping an option changes only that local
 * choice. Submit hands the choice to a helper, which saves its index through the view model and
 * clears the flag. Dismissing without submitting resets the local choice to the passed index, so
 * an abandoned pick does not show up the next time the dialog opens.
 */
package com.obdaro.android.mln.features.settings.views.composables

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.settings.viewmodel.SettingsViewModel

@Composable
fun SettingsWeatherUnitDialog(
    viewModel: SettingsViewModel,
    title: String,
    currentSelection: Int
) {
    // The order of entries matters because currentSelection and the saved setting are both
    // positions in this list: 0 is the Celsius label and 1 is the Fahrenheit label. Any other
    // currentSelection throws when the list is indexed below.
    val optionsList = listOf(
        stringResource(R.string.celsius),
        stringResource(R.string.fahrenheit),
    )
    val context = LocalContext.current
    // The destructuring gives the current label and its setter. Because remember has no key, a
    // later change to currentSelection does not update the state by itself. Only the dismiss
    // handler and the save helper write to it. For example, a currentSelection of 1 starts the
    // dialog on the Fahrenheit label.
    var (selectedOption, onOptionSelected) = remember { mutableStateOf(optionsList[currentSelection]) }
    // Writing false to this flag, on dismiss or on save, removes the dialog from the composition.
    if (viewModel.uiState.isWeatherUnitModalVisible) {
        // A back press or an outside tap hides the dialog and restores the selection to the passed
        // index, discarding any unsaved pick.
        Dialog(
            onDismissRequest = {
                viewModel.uiState.isWeatherUnitModalVisible = false
                onOptionSelected(optionsList[currentSelection])
            }) {
            Surface(
                modifier = Modifier
                    .width(289.dp),
                shape = RoundedCornerShape(16.dp),
                color = Color.White
            ) {
                Column() {
                    Text(
                        modifier = Modifier
                            .padding(vertical = 32.dp, horizontal = 16.dp),
                        text = title,
                        style = TextStyle(
                            fontWeight = FontWeight.W400,
                            fontSize = 18.sp,
                        )
                    )
                    Column(
                        modifier = Modifier
                            .padding(horizontal = 46.dp)
                            .padding(bottom = 32.dp),
                    ) {
                        // Selection is matched by label text, so the two labels must differ.
                        // Identical strings would mark both rows as selected, and indexOf would
                        // always return the first.
                        optionsList.forEach { text ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(
                                        selected = (text == selectedOption),
                                        onClick = { onOptionSelected(text) }
                                    ),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The radio button repeats the row's selected state and click
                                // handler, so tapping the circle or the row's text selects the
                                // same option.
                                RadioButton(
                                    selected = (text == selectedOption),
                                    onClick = { onOptionSelected(text) }
                                )
                                Text(text = text)
                            }
                        }
                        // The gap above the submit button stays between 10 and 20 dp.
                        Spacer(modifier = Modifier.heightIn(10.dp, 20.dp))
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp)
                        ) {
                            // The button passes the selected label rather than a position. The
                            // helper converts the label back into an index.
                            Button(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = {
                                    saveWeatherUnitOption(
                                        viewModel,
                                        context,
                                        optionsList,
                                        selectedOption,
                                        onOptionSelected
                                    )
                                }
                            ) {
                                Text(
                                    text = stringResource(R.string.submit),
                                    style = TextStyle(
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium,
                                        color = Color.White
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// Stores the chosen unit by its index in the options list and closes the dialog.
private fun saveWeatherUnitOption(
    viewModel: SettingsViewModel,
    context: Context,
    optionsList: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit
) {
    // indexOf maps the label back to its position, so the Fahrenheit label is stored as 1. The
    // label always comes from optionsList, so the index is never -1 here.
    viewModel.saveWeatherUnitSetting(context, optionsList.indexOf(selectedOption))
    // This sets the local state to the value it already holds, so the saved choice stays selected.
    onOptionSelected.invoke(selectedOption)
    // Clearing the flag after saving closes the dialog.
    viewModel.uiState.isWeatherUnitModalVisible = false
}
