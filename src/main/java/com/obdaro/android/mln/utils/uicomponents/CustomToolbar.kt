/*
 * Draws a fixed-height toolbar: an elevated surface holds a full-size box that stacks an optional
 * back icon button at the start edge, a centered title and an optional caller-supplied composable
 * at the end edge. The back button is drawn only when a click handler is passed, and the right
 * slot only when a composable is passed.
 */
package com.obdaro.android.mln.utils.uicomponents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obdaro.android.mln.R
import com.obdaro.android.mln.utils.style.kBackgroundColor

/**
 * Public so other layouts can size themselves against the same toolbar height.
 */
val kToolbarWithButtonsHeight = 64.dp

@Composable
fun CustomToolbar(
        title: String,
        rightButton: @Composable (() -> Unit)? = null,
        onBackButtonClick: (() -> Unit)? = null,
        elevation: Dp = 4.dp) {

    Surface(modifier = Modifier.height(kToolbarWithButtonsHeight), elevation = elevation) {
        Box(modifier = Modifier.background(kBackgroundColor).fillMaxHeight().fillMaxWidth()) {
            // With no back handler no button is composed, so a null handler hides the back arrow
            // entirely.
            onBackButtonClick?.let { onClick ->
                IconButton(onClick = onClick, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(painterResource(R.drawable.ic_arrow_back_24px), "")
                }
            }
            // The title fills the whole width and centers its text, so it stays centered on the
            // bar whether or not either button is present; long titles can run under the buttons.
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                style = MaterialTheme.typography.h6,
                textAlign = TextAlign.Center)
            // Wrapping the caller's content in its own Box lets it take the end alignment, since
            // the lambda itself has no BoxScope to align with.
            rightButton?.let { button ->
                Box(modifier = Modifier.align(Alignment.CenterEnd)) { button.invoke() }
            }
        }
    }
}
