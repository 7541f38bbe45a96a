/*
 * Lets callers read a permission's state, or request it and learn whether it was granted.
 */
package com.obdaro.android.mln.features.onboarding.interactor

interface PermissionInteractor {
    interface Receiver {
        fun onPermissionResult(granted: Boolean)
    }
    fun permissionState(): PermissionState
    fun requestPermission(listener: Receiver)
}
