/*
 * Answers two questions about the device network: what its first non-loopback IP address of the
 * wanted family is, and whether the active network is Wi-Fi. getIPAddress walks every interface
 * and address in enumeration order and returns the first match. It returns an empty string when
 * nothing matches or an exception occurs. onWifi chooses by SDK level between the older
 * NetworkInfo type check and the NetworkCapabilities transport check. Both paths look only at the
 * active network.
 */
package com.obdaro.android.tools.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

object NetworkUtils {

    @JvmStatic
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in interfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        val sAddr = addr.hostAddress
                        // Text with no colon counts as IPv4, such as 192.168.1.5. IPv6 text such
                        // as fe80::1%wlan0 always contains one.
                        val isIPv4 = sAddr.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr
                            }
                        } else {
                            if (!isIPv4) {
                                // Drops everything from '%' on and upper-cases with a fixed
                                // locale, so fe80::1%wlan0 becomes FE80::1.
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                return if (delim < 0) sAddr.uppercase(Locale.US) else sAddr.substring(0, delim).uppercase(Locale.US)
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        } // eat exceptions
        // Any exception ends the scan, and the caller gets the same empty string as when no
        // address matches.
        return ""
    }

    /**
     * @param context Needed for system application service to get easy access to the NetworkInfo interface
     * @return Whether or not the WIFI network is currently connected or not
     */
    @JvmStatic
    fun onWifi(context : Context) : Boolean {
        // activeNetwork and getNetworkCapabilities need API 23, so older devices check the type of
        // the active NetworkInfo instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val wifiInfo = connManager?.activeNetworkInfo
            // A missing service or no active network gives false.
            return wifiInfo != null && wifiInfo.type == ConnectivityManager.TYPE_WIFI
        } else {
            // if we are on marshmallow start using the new version below
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Only the active network is examined, so a Wi-Fi link that isn't the active network
            // yields false.
            val network = connManager?.activeNetwork
            if (network != null) {
                val capabilities = connManager?.getNetworkCapabilities(network)
                capabilities?.apply {
                    if (this.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true
                    }
                }
            }
            // Reached when there is no service, no active network or no capabilities, or when the
            // transport isn't Wi-Fi.
            return false
        }
    }

}
