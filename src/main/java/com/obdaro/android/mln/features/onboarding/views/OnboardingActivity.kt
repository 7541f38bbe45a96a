package com.obdaro.android.mln.features.onboarding.views

/**
 * Request code identifying the location permission result.
 */
private const val kLocationRequestCode = 1
