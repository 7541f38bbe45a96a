package com.obdaro.android.mln.features.homescreen.views.fragments

private const val kAdsPosition = 4

/**
 * This sits one position before kAdsPosition, so the divider lands just ahead of the ads.
 */
private const val kFirstDividerPos = 3
