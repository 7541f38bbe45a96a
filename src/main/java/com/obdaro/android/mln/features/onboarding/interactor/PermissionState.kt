/*
 * Lists the four values that PermissionInteractor.permissionState can return.
 */
package com.obdaro.android.mln.features.onboarding.interactor

enum class PermissionState {
    NONE,
    REQUESTED,
    GRANTED,
    DENIED
}
