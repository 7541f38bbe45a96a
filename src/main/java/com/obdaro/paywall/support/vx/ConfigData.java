/*
 * Gson fills these fields from the settings JSON, while the constructor only forwards the login
 * validity. Each getter returns null when its key is absent.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.support.ServiceConfigData;

/**
 * Gson-mapped settings of the Piano VX service: the token host, the client credentials and the
 * resource a subscriber must have access to.
 */
public class ConfigData extends ServiceConfigData {
    /**
     * None of these fields carries SerializedName, so the JSON keys must match the field names
     * exactly.
     */
    private String host;
    private String clientId;
    private String clientSecret;
    private String resourceId;

    protected ConfigData(int loginValidDurationDays) {
        super(loginValidDurationDays);
    }

    public String getHost() {
        return host;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getResourceId() {
        return resourceId;
    }
}
