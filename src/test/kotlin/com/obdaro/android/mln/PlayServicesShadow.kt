package com.obdaro.android.mln

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's part: a phone with Google Play services installed and up to date. Robolectric's
 * sandbox has no Play services package, so the library would report SERVICE_MISSING; every test runs
 * with this shadow (robolectric.properties), as on a phone, and AppDriver installs the package
 * (standin.GooglePlayServices).
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
class ShadowGoogleApiAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}
