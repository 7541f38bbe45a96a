package com.obdaro.android.mln.features.homescreen.views.fragments

/**
 * Each fragment file holds its own private copy of this name, so these positions apply to this
 * file only.
 */
private const val kAdsPosition = 2

/**
 * This sits one position before the ads position, so the divider comes right before the ads.
 */
private const val kFirstDivider = 1
