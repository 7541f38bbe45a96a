/*
 * Builds Compose Material theme pieces: a light palette with black primary and secondary colors, a
 * Roboto font family in three weights, and typography plus standalone text styles that all draw on
 * that family.
 */
package com.obdaro.android.mln.utils.style

import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.obdaro.android.mln.R

val CustomThemeColor = lightColors(
    primary = Color.Black,
    primaryVariant = Color.Black,
    secondary = Color.Black
)

/**
 * Compose picks the file whose weight matches a style; roboto_flex is given no weight, so it
 * serves the default normal weight.
 */
val roboto = FontFamily(
    Font(R.font.roboto_flex),
    Font(R.font.roboto_medium, FontWeight.Medium),
    Font(R.font.roboto_bold, FontWeight.Bold)
)

val CustomTypography = Typography(
    h5 = TextStyle(
        fontFamily = roboto,
        fontWeight = FontWeight.Bold,
        fontSize = 24.sp
    ),
    body1 = TextStyle(
        fontFamily = roboto,
        fontWeight = FontWeight.W600,
        fontSize = 16.sp
    )
)

val kCustomTitleStyle = TextStyle(
    fontSize = 18.sp,
    fontFamily = roboto
)

val kCustomSubtitleStyle = TextStyle(
    fontSize = 14.sp,
    fontFamily = roboto
)

val kCustomDialogTitleStyle = TextStyle(
    fontSize = 16.sp,
    fontWeight = FontWeight.Bold,
    fontFamily = roboto
)

/**
 * A function rather than a value so each dialog button can tint its text, while size, weight and
 * family stay fixed.
 */
fun kCustomDialogButtonStyle(tintColor: Color) = TextStyle(
    color = tintColor,
    fontSize = 14.sp,
    fontWeight = FontWeight.Medium,
    fontFamily = roboto
)
