/*
 * Holds fixed composable lambdas for the login screen's close icon, field placeholders and button
 * labels. Each is created once, when the object is first used, so the screen gets the same lambda
 * instance on every recomposition. The placeholders read localized strings from resources during
 * composition, and the labels apply fixed text styles built on the roboto font family.
 */
package com.obdaro.android.mln.features.recurly.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obdaro.android.mln.R
import com.obdaro.android.mln.utils.style.kCustomDialogButtonStyle
import com.obdaro.android.mln.utils.style.roboto

/**
* Holds the composable lambdas used by the Recurly login screen.
**/
object ComposableSingletonsRecurlyLoginScreen {
  internal val CloseIcon: @Composable () -> Unit = @Composable {
    Icon(
      painter = painterResource(id = R.drawable.ic_close),
      contentDescription = "",
      modifier = Modifier.size(kIconSize)
    )
  }
  /**
   * The string is resolved during composition, so the placeholder follows the current locale's
   * email_place_holder resource.
   */
  internal val EmailPlaceholder: @Composable () -> Unit = @Composable {
    Text(
      text = stringResource(R.string.email_place_holder)
    )
  }
  /**
   * Same content as EmailPlaceholder, kept as a separate instance.
   */
  internal val EmailPlaceholderCopy: @Composable () -> Unit = @Composable {
    Text(
      text = stringResource(R.string.email_place_holder)
    )
  }
  internal val PasswordPlaceholder: @Composable () -> Unit = @Composable {
    Text(
      text = stringResource(R.string.password_place_holder)
    )
  }
  /**
   * Same content as PasswordPlaceholder, kept as a separate instance.
   */
  internal val PasswordPlaceholderCopy: @Composable () -> Unit = @Composable {
    Text(
      text = stringResource(R.string.password_place_holder)
    )
  }
  /**
   * The RowScope receiver lets this be passed to a slot that expects RowScope content, such as a
   * Material Button's content; its colour literal is also passed to CloseLabel's style.
   */
  internal val ForgotPasswordLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = stringResource(R.string.forgot_password),
      style = TextStyle(
        color = Color(0xFF1478A0),
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = roboto,
        lineHeight = 19.sp
      )
    )
  }
  /**
   * This also takes a RowScope receiver, and it is the only label here that sets letter spacing.
   */
  internal val SignInLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = stringResource(R.string.sign_in),
      style = TextStyle(
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = roboto,
        letterSpacing = 0.11.sp,
        lineHeight = 20.sp
      )
    )
  }
  internal val CloseLabel: @Composable RowScope.() -> Unit = @Composable {
    // This calls the Material Text, not the Material 3 Text used above, and it takes its style
    // from kCustomDialogButtonStyle with the same colour as ForgotPasswordLabel.
    androidx.compose.material.Text(
      text = stringResource(R.string.close),
      style = kCustomDialogButtonStyle(Color(0xFF1478A0))
    )
  }
}
