/*
 * Declares how features ask for runtime permissions. A request is answered through a listener. The
 * manager can report whether a given listener still has a request in flight.
 */
package com.obdaro.android.mln.application.permission

import android.Manifest

/**
 * Asks for and reports the runtime permissions the app's features need.
 */
interface PermissionManager {

    /**
     * Each permission groups the platform permission codes it covers. Its overall status comes
     * from combining the statuses of those codes.
     */
    enum class Permission(val codes: Array<String>) {
        LOCATION(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION));

        /** Ordered from best to worst: of two codes' statuses, the later one stands for both. */
        enum class Status { GRANTED, UNASKED, DENIED, UNAVAILABLE }
    }

    interface OnPermissionStatusListener {
        fun onPermissionStatus(permission: Permission, status: Permission.Status)
    }

    fun getPermissionStatus(permission: Permission): Permission.Status

    fun requestPermission(permission: Permission, listener: OnPermissionStatusListener)

    fun isRequesting(listener: OnPermissionStatusListener): Boolean
}
