/*
 * Makes a Robolectric sandbox behave like a phone with Google Play services: one shadow reports
 * the services as available, and another makes a MapView deliver a working map. The map shadow
 * hands the app a GoogleMap whose delegate is a dynamic proxy, built by the `answering` helper,
 * that answers each call by method name. The state that proxy keeps is the list of pins and the
 * traffic flag, which tests read back through `markers` and `traffic`. Because `getMapAsync` calls
 * `onMapReady` before it returns, code that follows a `getMapAsync` call already sees a ready map.
 */
package com.obdaro.android.mln

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.IUiSettingsDelegate
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import java.lang.reflect.Proxy

/**
 * The device's part: a phone with Google Play services installed and up to date. Robolectric's
 * sandbox has no Play services package, so the library would report SERVICE_MISSING; every test runs
 * with this shadow (robolectric.properties), as on a phone, and AppDriver installs the package
 * (standin.GooglePlayServices).
 */
@Implements(className = "com.google.android.gms.common.GoogleApiAvailability", isInAndroidSdk = false)
class ShadowGoogleApiAvailability {
    /**
     * Answers SUCCESS whatever the context, so the library never starts its missing-services
     * resolution flow.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    /**
     * The overload with a minimum APK version also answers SUCCESS, so any version the app
     * requires is treated as met.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = ConnectionResult.SUCCESS
}

/**
 * The device's part: the map renderer of Google Play services, which Robolectric's sandbox lacks (there a MapView's
 * map never comes). With this shadow a MapView hands out its map at once, with the camera updates made ready as the
 * renderer's loading makes them; the map draws nothing and keeps the markers put on it and whether it shows traffic.
 */
@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    /**
     * A plain class without `equals`, so `pins.remove` removes by identity and two markers at the
     * same spot stay distinct.
     */
    private class Pin(var position: LatLng)

    /**
     * Markers in the order they were added; the `remove` call on a marker's proxy takes that
     * marker out.
     */
    private val pins = ArrayList<Pin>()

    /** Where the markers on the map stand. */
    val markers: List<LatLng> get() = pins.map { it.position }

    /** Whether the map shows its traffic layer. */
    var traffic = false
        /**
         * Only the map delegate's `setTrafficEnabled` call changes it, so tests can read it but
         * not set it.
         */
        private set

    /**
     * Runs the ready callback at once, on the calling thread, instead of waiting for a renderer.
     */
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        // Reads the marker delegate type from the signature of `addMarker`, so the internal type
        // never has to be named here.
        val markerType = IGoogleMapDelegate::class.java.getMethod("addMarker", MarkerOptions::class.java).returnType
        // Finds CameraUpdateFactory's static method that takes an ICameraUpdateFactoryDelegate and
        // calls it with a proxy. After this, the app's CameraUpdateFactory calls have a delegate
        // that answers every request with an empty wrapper.
        CameraUpdateFactory::class.java.methods.single { it.parameterTypes.contentEquals(arrayOf(ICameraUpdateFactoryDelegate::class.java)) }
            .invoke(null, answering(ICameraUpdateFactoryDelegate::class.java) { _, _ -> answering(IObjectWrapper::class.java) { _, _ -> null } })
        // Calls that are not handled below return null, which `answering` turns into the return
        // type's default, so the map accepts any other call.
        callback.onMapReady(GoogleMap(answering(IGoogleMapDelegate::class.java) { name, args ->
            when (name) {
                "addMarker" -> Pin((args!![0] as MarkerOptions).position).also { pins += it }.let { pin ->
                    answering(markerType) { call, values ->
                        when (call) {
                            "setPosition" -> pin.position = values!![0] as LatLng
                            "remove" -> pins.remove(pin)
                        }
                        // Only `getPosition` returns the pin's position. `setPosition`, `remove`
                        // and all other calls return null and fall back to their defaults.
                        pin.position.takeIf { call == "getPosition" }
                    }
                }
                "getUiSettings" -> answering(IUiSettingsDelegate::class.java) { _, _ -> null }
                "setTrafficEnabled" -> null.also { traffic = args!![0] as Boolean }
                else -> null
            }
        }))
    }

    /** An implementation of [type] whose methods [answer] by name; what it leaves null is the type's default. */
    private fun <T> answering(type: Class<T>, answer: (String, Array<Any?>?) -> Any?): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args) ?: method.returnType.takeIf { it.isPrimitive && it != Void.TYPE }
                ?.let { java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(it, 1), 0) }
        })!!
}
