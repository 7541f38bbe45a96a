/*
 * Defines two fully opaque ARGB Compose colors: a dark primary and white.
 */
package com.obdaro.android.mln.utils.style

import androidx.compose.ui.graphics.Color

val kStaticPrimaryColor = Color(0xFF2E2E2E)
val kBackgroundColor = Color(0xFFFFFFFF)
