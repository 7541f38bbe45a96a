package com.obdaro.paywall;

/**
* A class shipped with R8 or D8 when desugaring library methods.
*/
public final class PaywallService$$ExternalSyntheticBackport0 {
}
