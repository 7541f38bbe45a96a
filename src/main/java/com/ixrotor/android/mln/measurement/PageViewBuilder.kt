package com.ixrotor.android.mln.measurement

import com.google.common.collect.ImmutableMap
import timber.log.Timber

class PageViewBuilder internal constructor() {

    private val map = LinkedHashMap<String, String>()

    /**
     * Sets the page name for this pageview hit.
     *
     * @param pageName Pass null to unset the page name.
     */
    fun setPageName(pageName: String?) = apply {
        // Null removes any earlier page name rather than storing an empty value.
        if (pageName != null) {
            map["dl"] = pageName
        } else {
            map.remove("dl")
        }
    }

    /**
     * Set the page title for this pageview hit.
     *
     * @param pageTitle Pass null to unset the page title.
     */
    fun setPageTitle(pageTitle: String?) = apply {
        if (pageTitle != null) {
            map["dt"] = pageTitle
        } else {
            map.remove("dt")
        }
    }

    /**
     * Sets a generic key/value pair.
     */
    operator fun set(key: String?, value: String) = apply {
        if (key != null) {
            // Ampersands are stripped from the key, so "&dl" and "dl" write the same entry.
            map[key.replace("&", "")] = value
        } else {
            Timber.d("PageViewBuilder.set() called with a null paramName.")
        }
    }

    /**
     * Returns a snapshot; later setters do not change an already built map.
     */
    fun build(): Map<String, String> = ImmutableMap.copyOf(map)

    fun setCustomDimension(index: Int, value: String) {
        map["cd" + index] = value
    }

    companion object {
        const val UNKNOWN_PAGE = "Unknown_Page"
    }

    init {
        // Every pageview hit starts with "t" set to "pageview".
        this["t"] = "pageview"
    }
}
