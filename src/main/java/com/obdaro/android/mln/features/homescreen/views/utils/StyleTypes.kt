/*
 * The four home screen layout styles, each paired with a lowercase key.
 */
package com.obdaro.android.mln.features.homescreen.views.utils

enum class StyleTypes(name: String) {
    TILES("tiles"),
    POWER_STRIP("power_strip"),
    THE_HIGHLIGHTER("the_highlighter"),
    FEATURED_STORIES("featured_stories")
}
