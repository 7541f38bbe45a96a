/*
 * Adds runtime permission handling to an activity. getPermissionStatus combines one status per
 * platform permission code. requestPermission either answers the listener at once or starts a
 * system request. onRequestPermissionsResult later finds the pending request by its code, re-reads
 * the status and notifies the listener. Whether a permission was asked before is kept in shared
 * preferences, so a denied permission can be told apart from one never asked.
 */
package com.obdaro.android.mln.application.permission

import android.os.Bundle
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.content.PermissionChecker.PERMISSION_DENIED
import androidx.core.content.PermissionChecker.PERMISSION_DENIED_APP_OP
import androidx.core.content.PermissionChecker.PERMISSION_GRANTED
import com.obdaro.android.mln.application.ExpirableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.application.permission.PermissionManager.OnPermissionStatusListener
import com.obdaro.android.mln.application.permission.PermissionManager.Permission
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

abstract class LocationPermissionActivity : ExpirableActivity(), PermissionManager {
    /**
     * Pending requests keyed by the code from getRequestCode; an entry is removed once its result
     * arrives.
     */
    private lateinit var requests: SparseArray<Request>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map is only created here, so the request methods rely on the activity having been
        // set up past this check.
        if (!isExpiring && !isFinishing) {
            requests = SparseArray()
        }
    }

    override fun getPermissionStatus(permission: Permission): Permission.Status {
        // Each code is mapped to a status, then folded. The first status is kept, equal statuses
        // stay, and differing ones resolve to the one declared later in Status. For example,
        // GRANTED plus DENIED gives whichever comes later. No codes leave the fold at null, which
        // throws.
        return permission.codes
                .map {
                    when (val result = PermissionChecker.checkSelfPermission(this, it)) {
                        PERMISSION_GRANTED -> Permission.Status.GRANTED
                        PERMISSION_DENIED -> convertDenyStatus(permission)
                        PERMISSION_DENIED_APP_OP -> Permission.Status.UNAVAILABLE
                        else -> throw IllegalStateException("Unknown PermissionChecker result $result")
                    }
                }.fold<Permission.Status, Permission.Status?>(null) { a, b ->
                    if (a == null || a == b)
                        b
                    else
                        Permission.Status.values()[Math.max(b.ordinal, a.ordinal)]
                } ?: throw IllegalStateException("Permission $permission must have at least one code associated with it")
    }

    override fun requestPermission(permission: Permission, listener: OnPermissionStatusListener) {
        when (getPermissionStatus(permission)) {
            Permission.Status.GRANTED -> {
                Timber.v("Skipping permission request for already granted permission")
                listener.onPermissionStatus(permission, Permission.Status.GRANTED)
            }
            Permission.Status.UNAVAILABLE -> {
                Timber.v("Skipping permission request for unavailable permission")
                listener.onPermissionStatus(permission, Permission.Status.UNAVAILABLE)
            }
            Permission.Status.UNASKED, Permission.Status.DENIED -> {
                // A second request from the same listener gets the same code and replaces the
                // earlier pending entry.
                requests.put(getRequestCode(listener), Request(permission, listener))
                // Marked as asked before the dialog, so a later denial reads as DENIED rather than
                // UNASKED.
                setAsked(permission)
                ActivityCompat.requestPermissions(this, permission.codes, getRequestCode(listener))
            }
            else -> {
            }
        }

    }

    override fun isRequesting(listener: OnPermissionStatusListener): Boolean {
        // indexOfKey gives a negative index when no pending request uses this listener's code.
        return requests.indexOfKey(getRequestCode(listener)) > -1
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Null when no request is pending under this code, for example after it was already
        // answered.
        val request = requests.get(requestCode)
        when (request) {
            null -> Timber.i("onRequestPermissionResult(%s, %s, %s) called after the listener was gone", requestCode, permissions, grantResults)
            else -> {
                // The status is read again rather than taken from grantResults. If the weakly held
                // listener is gone, no one is told, but the entry is still removed.
                request.listener?.onPermissionStatus(request.permission, getPermissionStatus(request.permission))
                requests.remove(requestCode)
            }
        }
    }

    private fun convertDenyStatus(permission: Permission): Permission.Status {
        // A platform denial counts as DENIED if the user was asked before or the system wants a
        // rationale shown; otherwise it is UNASKED.
        val shouldExplain = permission.codes.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
        return if (isAsked(permission) || shouldExplain) {
            Permission.Status.DENIED
        } else {
            Permission.Status.UNASKED
        }
    }

    private fun getRequestCode(listener: OnPermissionStatusListener): Int {
        // Keeps only the low 16 bits of the hash; 0x12345678 becomes 0x5678.
        return listener.hashCode() and 0x0000ffff
    }

    private fun isAsked(permission: Permission): Boolean {
        // Permission.LOCATION is the only branch handled, so asked state is stored per location
        // permission.
        return when(permission) {
            Permission.LOCATION -> Persistence.getLocationPermissionRequested(MobileLocalNews.getSharedPreferences(this))
        }
    }

    private fun setAsked(permission: Permission): Unit {
        when(permission) {
            Permission.LOCATION -> Persistence.setLocationPermissionRequested(MobileLocalNews.getSharedPreferences(this))
        }
    }

    private class Request(val permission: Permission, listener: OnPermissionStatusListener) {
        /**
         * The listener is weakly held, so a pending request does not keep it alive.
         */
        val listener by WeakRef(listener)
    }
}
