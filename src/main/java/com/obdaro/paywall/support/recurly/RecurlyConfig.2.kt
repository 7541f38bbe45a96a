package com.obdaro.paywall.support.recurly

/**
 * The recurly service name.
 */
const val kRecurlyServiceName = "recurly"
