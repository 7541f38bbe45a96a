/*
 * Holds a composable lambda, usable directly as a slot argument, that draws a rounded back-arrow
 * icon tinted with the static primary color.
 */
package com.obdaro.android.mln.utils.uicomponents

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import com.obdaro.android.mln.utils.style.kStaticPrimaryColor

val customToolbarIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.ArrowBack,
        contentDescription = "",
        tint = kStaticPrimaryColor
    )
}
