/*
 * Renders a sign-in screen in Jetpack Compose: the form's fields and flags all come from
 * RecurlyViewModel, and every user action is sent back to it. RecurlyLoginScreen shows either a
 * centred spinner or the form, depending on the view model's loading flag. The form reads the
 * email, password, error flags and error-message resource id from the view model, and calls its
 * change, sign-in, close and reset handlers. Password visibility is the only state kept locally.
 * While the view model flags an expired subscription, a dialog sits over the form until it is
 * dismissed, and dismissing it clears that flag.
 */
package com.obdaro.android.mln.features.recurly.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.recurly.viewmodel.RecurlyViewModel
import com.obdaro.android.mln.utils.style.roboto

/**
 * Size of the back-arrow icon in the toolbar row.
 */
val kIconSize = 24.dp
val kHideIconSize = 20.dp
/**
 * Fixed height of the full-width sign-in button; the constant is private to this file.
 */
private val kButtonHeight = 50.dp

@Composable
fun RecurlyLoginScreen(model: RecurlyViewModel = hiltViewModel()) {
    // The flag's .value is read during composition, so a change to it re-runs this choice. While
    // loading, the whole form leaves composition, and the form's local password-visibility state
    // starts over as hidden when the form returns.
    if (model.isScreenLoading.value) {
        RecurlyLoginLoadingUI()
    } else {
        RecurlyLoginScreenUI(model)
    }
}

@Composable
fun RecurlyLoginLoadingUI() {
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = Color(0xFF1478A0))
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecurlyLoginScreenUI(viewModel: RecurlyViewModel) {
    // The modal is emitted before the form but opens in its own dialog window, so it appears above
    // the form while the form stays composed underneath.
    if (viewModel.isSubscriptionExpired.value) {
        RecurlyExpiredModal(viewModel)
    }

    // remember caches the state holder object from the first composition, not its value. The
    // fields below read .value on every recomposition, so the view model must keep the same holder
    // instance for updates to show.
    val email = remember {
        viewModel.email
    }

    val password = remember {
        viewModel.password
    }

    val isEmailError = remember {
        viewModel.isEmailError
    }

    val isPasswordError = remember {
        viewModel.isPasswordError
    }

    // Holds a string resource id, not text. It is passed to stringResource under both fields, so
    // when both error flags are set, the same message appears under email and password.
    val errorMessage = remember {
        viewModel.errorMessage
    }

    // rememberSaveable keeps the visibility choice across configuration changes while this
    // composable stays in composition.
    var passwordVisible by rememberSaveable {
        mutableStateOf(false)
    }

    // Shared by the cursor, indicator, trailing icon, label and supporting text whenever a field
    // is in error.
    val errorColor = Color(0xFFD01632)

    val focusManager = LocalFocusManager.current
    // Material3 1.3 dropped textFieldColors; colors() takes the container colour per state.
    val colors = TextFieldDefaults.colors(
        focusedContainerColor = Color(0x0A1478A0),
        unfocusedContainerColor = Color(0x0A1478A0),
        disabledContainerColor = Color(0x0A1478A0),
        errorContainerColor = Color(0x0A1478A0),
        cursorColor = Color(0xFF1478A0),
        errorCursorColor = errorColor,
        focusedIndicatorColor = Color(0xFF1478A0),
        unfocusedIndicatorColor = Color(0xFF49454F),
        errorIndicatorColor = errorColor,
        focusedTrailingIconColor = Color(0xFF1478A0),
        unfocusedTrailingIconColor = Color(0xFF1478A0),
        errorTrailingIconColor = errorColor,
        focusedLabelColor = Color(0xFF474747),
        errorLabelColor = errorColor
    )


    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, end = 15.dp, top = 25.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Back navigation is delegated entirely to the view model; this screen does not pop
            // anything itself.
            IconButton(
                onClick = {
                    viewModel.onCloseButtonClicked()
                },
                content = {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = null,
                        tint = Color.Black,
                        modifier = Modifier.size(kIconSize)
                    )
                }
            )

            Text(
                text = stringResource(id = R.string.sign_in),
                style = kToolbarTitleStyle
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 45.dp, horizontal = 19.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The field only echoes the view model's email. Each keystroke goes through
            // onEmailChange, and the shown text changes only once the view model updates its
            // holder.
            TextField(
                value = email.value,
                onValueChange = {
                    viewModel.onEmailChange(it)
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(text = stringResource(id = R.string.sign_in_email_label))

                },
                placeholder = {
                    Text(text = stringResource(id = R.string.sign_in_email_label))
                },
                supportingText = {
                    Text(
                        text = stringResource(
                            id = if (isEmailError.value) errorMessage.value else R.string.required
                        ),
                        style = TextStyle(
                            color = if (isEmailError.value) errorColor else Color(0xFF474747),
                            fontWeight = FontWeight.Normal,
                            lineHeight = 16.sp,
                            fontSize = 12.sp,
                            fontFamily = roboto
                        )
                    )
                },
                isError = isEmailError.value,
                keyboardActions = KeyboardActions {
                    // Any IME action on the email field moves focus to the next focusable element,
                    // which is the password field below.
                    focusManager.moveFocus(FocusDirection.Next)
                },
                singleLine = true,
                colors = colors
            )

            // Same pattern as the email field: text, error flag and message all come from the view
            // model, and edits go through onPasswordChange.
            TextField(
                value = password.value,
                onValueChange = {
                    viewModel.onPasswordChange(it)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                label = {
                    Text(text = stringResource(id = R.string.sign_in_password_label))
                },
                placeholder = {
                    Text(text = stringResource(id = R.string.sign_in_password_label))
                },
                trailingIcon = {
                    val image =
                        if (passwordVisible) Icons.Outlined.VisibilityOff else Icons.Filled.Visibility

                    IconButton(
                        onClick = { passwordVisible = !passwordVisible }
                    ) {
                        // The icon shows the action available rather than the current state: while
                        // the password is visible it shows VisibilityOff, and while it is hidden
                        // it shows Visibility.
                        Icon(imageVector = image, contentDescription = null)
                    }
                },
                supportingText = {
                    Text(
                        text = stringResource(
                            id = if (isPasswordError.value) errorMessage.value else R.string.required
                        ),
                        style = TextStyle(
                            color = if (isPasswordError.value) errorColor else Color(0xFF474747),
                            fontWeight = FontWeight.Normal,
                            lineHeight = 16.sp,
                            fontSize = 12.sp,
                            fontFamily = roboto
                        )
                    )
                },
                isError = isPasswordError.value,
                visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                keyboardActions = KeyboardActions {
                    // Focus is cleared before signIn is called, so the password field is no longer
                    // focused when sign-in starts. Any IME action triggers this, the same as the
                    // button below.
                    focusManager.clearFocus()
                    viewModel.signIn()
                },
                singleLine = true,
                colors = colors
            )
            // The view model decides when password recovery is offered. When it is offered, the
            // link is right-aligned within the column.
            if (viewModel.isRecoverPasswordVisible.value){
                TextButton(
                    onClick = {
                        viewModel.onResetPasswordClicked()
                    },
                    modifier = Modifier
                        .padding(top = 27.dp)
                        .align(Alignment.End)
                ) {
                    Text(text = stringResource(id = R.string.sign_in_recover_password_button))
                }
            }
            // The second way to sign in, alongside the password field's IME action; both call the
            // same signIn on the view model.
            Button(
                onClick = { viewModel.signIn() },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 55.dp)
                    .height(kButtonHeight),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1478A0))
            ) {
                Text(text = stringResource(id = R.string.sign_in_sign_in_button))
            }
        }
    }
}

@Composable
fun RecurlyExpiredModal(
    viewModel: RecurlyViewModel) {
    // Dismissing by back press or an outside tap writes false straight into the expired flag.
    // RecurlyLoginScreenUI then stops emitting this modal on its next recomposition.
    Dialog(
        onDismissRequest = {
            viewModel.isSubscriptionExpired.value = false
        }
    ) {
        // A fixed-width white card with rounded corners; its contents are provided by
        // RecurlyExpiredModalContent, which receives the same view model.
        Surface(
            modifier = Modifier.width(
                width = 289.dp
            ),
            shape = RoundedCornerShape(
                size = 16.dp
            ),
            color = Color.White
        ) {
            RecurlyExpiredModalContent(viewModel)
        }
    }

}
