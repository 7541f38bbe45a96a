package com.obdaro.android.mln.features.homescreen.views.fragments

private const val kAdsPosition = 5

/**
 * This sits one position before kAdsPosition, keeping the divider directly ahead of the ads.
 */
private const val kFirstDivider = 4
