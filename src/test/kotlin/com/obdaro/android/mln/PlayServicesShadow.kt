package com.obdaro.android.mln

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's part: a phone with Google Play services installed and up to date. Robolectric's
 * sandbox has no Play services package, so the library would report SERVICE_MISSING; a test of a
 * job that needs Play services (radar, push) runs with this shadow.
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
class ShadowGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}
