package com.obdaro.android.mln.features.homescreen.views.fragments

/**
 * This position is private to this file and does not change the ads positions used by the other
 * fragments.
 */
private const val kWeatherPosition = 3

private const val kFirstDividerPosition = 2

/**
 * This is private and separate from the shared kMaxColumns value, which is 2.
 */
private const val kPowerStripMaxColumns = 1
