/*
 * A stateless dialog body that only reads string resources and styles. Its one link to the view
 * model is writing false into isSubscriptionExpired when close is tapped, which leaves the
 * dialog's visibility to whatever reads that flag.
 */
package com.obdaro.android.mln.features.recurly.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obdaro.android.mln.R
import com.obdaro.android.mln.features.recurly.viewmodel.RecurlyViewModel
import com.obdaro.android.mln.utils.style.kCustomDialogButtonStyle
import com.obdaro.android.mln.utils.style.kCustomDialogTitleStyle
import com.obdaro.android.mln.utils.style.kCustomSubtitleStyle

/**
 * Body of the dialog shown when the Recurly account signed in with has no active subscription:
 * a title, the explanation and a close button that takes the dialog down (the user stays signed
 * out).
 */
@Composable
internal fun RecurlyExpiredModalContent(viewModel: RecurlyViewModel) {
    // The top and side padding are 24 dp, and the bottom padding is only 8 dp, below the close
    // button.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, end = 24.dp, top = 24.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.paywall_login_dialog_title),
            style = kCustomDialogTitleStyle
        )
        // An opaque gray replaces only the subtitle style's color, and copy keeps the style's
        // other attributes.
        Text(
            text = stringResource(R.string.paywall_entitlement_fail),
            style = kCustomSubtitleStyle.copy(color = Color(0xFF474747)),
            modifier = Modifier.padding(top = 16.dp)
        )
        // align is the Column's own child modifier, so it pushes the button to the end edge even
        // though the Column aligns its other children to the start.
        TextButton(
            onClick = { viewModel.isSubscriptionExpired.value = false },
            modifier = Modifier
                .padding(top = 16.dp)
                .align(Alignment.End)
        ) {
            // The button's text color is passed into the style function as an opaque ARGB literal.
            Text(
                text = stringResource(R.string.close),
                style = kCustomDialogButtonStyle(Color(0xFF1478A0))
            )
        }
    }
}
