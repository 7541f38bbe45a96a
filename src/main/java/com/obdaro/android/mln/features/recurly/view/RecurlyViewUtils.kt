/*
 * Defines one shared Compose text style for toolbar titles: dark gray, 18sp medium weight, 24sp
 * line height, using the roboto font family.
 */
package com.obdaro.android.mln.features.recurly.view

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obdaro.android.mln.utils.style.roboto

val kToolbarTitleStyle = TextStyle(
    color = Color(0xFF2E2E2E),
    fontSize = 18.sp,
    fontWeight = FontWeight.Medium,
    lineHeight = 24.sp,
    fontFamily = roboto
)
