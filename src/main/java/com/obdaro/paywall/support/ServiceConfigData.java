/*
 * Abstract base of each provider's ConfigData. Gson fills loginValidDurationDays by the given
 * name, and its value is the day count that UserStore.getActiveUser takes.
 */
package com.obdaro.paywall.support;

import com.google.gson.annotations.SerializedName;

/**
 * Settings every provider shares (Gson model): how many days a login stays valid.
 */
public abstract class ServiceConfigData {
    @SerializedName("loginValidDurationDays")
    private int loginValidDurationDays;

    protected ServiceConfigData(int loginValidDurationDays) {
        this.loginValidDurationDays = loginValidDurationDays;
    }

    public int getLoginValidDurationDays() {
        return loginValidDurationDays;
    }
}
