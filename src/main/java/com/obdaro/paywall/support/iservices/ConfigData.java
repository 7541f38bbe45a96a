/*
 * Adds no fields, so Gson fills only loginValidDurationDays through the base class.
 */
package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.support.ServiceConfigData;

/**
 * Gson-mapped settings of the iservices service; only the login validity is known.
 */
public class ConfigData extends ServiceConfigData {
    protected ConfigData(int loginValidDurationDays) {
        super(loginValidDurationDays);
    }
}
