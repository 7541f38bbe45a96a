/*
 * Passes the login validity in days up to ServiceConfigData, which holds it; this type adds
 * nothing.
 */
package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.support.ServiceConfigData;

/**
 * Gson-mapped settings of the pressplus service; only the login validity is known.
 */
public class ConfigData extends ServiceConfigData {
    protected ConfigData(int loginValidDurationDays) {
        super(loginValidDurationDays);
    }
}
