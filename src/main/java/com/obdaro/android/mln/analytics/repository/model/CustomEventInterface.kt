/*
 * Marker interface with no members; the sealed event payload classes implement it.
 */
package com.obdaro.android.mln.analytics.repository.model

interface CustomEventInterface
