/*
 * Column count shared by the two-column home grids and their span lookups.
 */
package com.obdaro.android.mln.features.homescreen.views.utils

const val kMaxColumns = 2
