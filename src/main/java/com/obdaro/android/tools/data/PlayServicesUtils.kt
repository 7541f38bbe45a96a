/*
 * Reports whether Google Play services can be used on the device. Any result other than SUCCESS,
 * such as missing, outdated or disabled, counts as unavailable.
 */
package com.obdaro.android.tools.data

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import kotlin.jvm.JvmStatic

class PlayServicesUtils {
    companion object {
        @JvmStatic
        fun isGooglePlayServicesAvailable(context: Context) : Boolean {
            val availability = GoogleApiAvailability.getInstance()
            val result = availability.isGooglePlayServicesAvailable(context)
            return result == ConnectionResult.SUCCESS
        }
    }
}
