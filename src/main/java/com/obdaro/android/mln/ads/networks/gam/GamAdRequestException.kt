/*
 * Maps ad load error codes to exceptions that the request streams in this package pass to onError.
 */
package com.obdaro.android.mln.ads.networks.gam

class GamAdRequestException(message: String) : Throwable(message) {

    companion object {
        /**
         * Returns null for code 3, so callers complete instead of failing; for example 7 gives
         * "Unknown error errorCode 7".
         */
        fun fromCode(errorCode: Int): GamAdRequestException? {
            val message: String? = when (errorCode) {
                0 -> "Internal Error"
                1 -> "Invalid Request"
                2 -> "Network Error"
                3 -> null // No Fill
                else -> "Unknown error errorCode $errorCode"
            }
            return message?.let { GamAdRequestException(it) }
        }
    }

}
