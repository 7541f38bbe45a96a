/*
 * Provides fixed rows for a stream list. getId returns the constant's name, so every id is unique
 * and stays the same across runs; renaming a constant changes its id.
 */
package com.obdaro.android.mln.weather.location.items

import com.ixrotor.android.mln.streams.adapter.StreamData

/**
 * The tutorial rows of the weather location list: asking for the location permission, and telling
 * the user about weather alerts. Each row is one constant, identified by its name.
 */
enum class TutorialStreamData : StreamData {
    REQUEST_LOCATION,
    INFORM_ALERTS;

    override fun getId(): String = name
}
