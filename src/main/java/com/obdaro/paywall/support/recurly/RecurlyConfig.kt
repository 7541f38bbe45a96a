/*
 * Paywall configuration for the Recurly service. It holds Recurly-specific data and a support
 * email, and the service, enabled and policy values it inherits from PaywallConfig. It also builds
 * the RecurlyService that handles authentication.
 */
package com.obdaro.paywall.support.recurly

import com.obdaro.paywall.AuthenticationService
import com.obdaro.paywall.PaywallConfig
import com.obdaro.paywall.meter.MeterPolicy
import java.io.File
import okhttp3.OkHttpClient
import org.threeten.bp.Clock

/**
 * The recurly service name.
 */
const val kRecurlyServiceName = "recurly"

class RecurlyConfig : PaywallConfig {
    val data: RecurlyConfigData
    val support_email: String

    /**
     * Leaves service, enabled and policy at whatever PaywallConfig gives them.
     */
    constructor(data: RecurlyConfigData, support_email: String) {
        this.data = data
        this.support_email = support_email
    }

    constructor(service: String, data: RecurlyConfigData, policy: MeterPolicy, enabled: Boolean, supportEmail: String) {
        this.service= service
        this.data = data
        this.support_email = supportEmail
        this.enabled= enabled
        this.policy = policy
    }

    /**
     * Only data, storage, clock and network reach the service; the support email and meter policy
     * are not passed on.
     */
    override fun createAuthService(userStorage: File?,
                                   clock: Clock,
                                   network: OkHttpClient): AuthenticationService {
        return RecurlyService(
                data, userStorage, clock, network
        )
    }

}
