/*
 * Kotlin interface whose vals appear to Java as getId, getName, getAuthToken and getAuthData,
 * which the Java implementations override.
 */
package com.obdaro.paywall

/**
 * A signed-in paywall user; authData holds the authorization and the login time its expiry is
 * measured from, and is null until the provider has authorized the user.
 */
interface PaywallUser {
    val id: String?
    val name: String?
    val authToken: String?
    val authData: AuthData?
}
