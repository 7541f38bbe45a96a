/*
 * Enum of MLN ad server ad types whose wire id is the lower-cased constant name.
 */
package com.obdaro.android.mln.ads.networks.mln

/**
 * The ad types of the MLN ad server. [id] is the wire value sent in requests; responses name the
 * type the same way (parsed back with valueOf on the upper-cased value).
 */
enum class MlnAdType {
    FEED,
    MOBILE_OPEN,
    MOBILE_FRONT_BOX,
    MOBILE_FRONT_BANNER,
    RETINA_BANNER;

    /**
     * For example, MOBILE_FRONT_BOX gives mobile_front_box.
     */
    val id: String
        get() = name.lowercase()
}
