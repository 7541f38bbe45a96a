/*
 * Closed list of header bidder types; A9 is the only one defined.
 */
package com.obdaro.ads.config.constants

/**
 * The header bidding networks an ad config entry may name in its "type" (exact upper-case names).
 */
enum class HeaderNetworkType {
    A9
}
