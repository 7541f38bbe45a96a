package com.obdaro.paywall.support.recurly.utils

import com.obdaro.paywall.AuthData
import com.obdaro.paywall.PaywallUser

/**
 * The clock parameter is a millisecond timestamp, not a Clock; id and name are always empty.
 */
class RecurlyUser(val token: String, val clock: Long) : PaywallUser {
    override val id: String
        get() = ""

    override val authToken: String
        get() = token

    override val name: String
        get() = ""

    // Created once from the login time so it is stored along with the user
    override var authData: AuthData = AuthData.createAuthAt(clock)
        private set
}
