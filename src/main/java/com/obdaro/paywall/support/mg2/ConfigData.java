/*
 * Gson model for the mg2 provider. The fields have no setters or initializers, so their values
 * come only from JSON, and any key missing there stays null. The constructor sets only the login
 * validity through the base class.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.support.ServiceConfigData;

/**
 * Gson-mapped settings of the mg2 service: its two endpoints, the Authorization header value,
 * the X-* header values and the entitlement code a subscriber must hold.
 */
public class ConfigData extends ServiceConfigData {
    /**
     * Both URLs are returned exactly as read, with no check that they are well-formed.
     */
    private String authenticateUrl;
    private String authorizeUrl;
    private String authToken;
    private String sourceSystem;
    private String mediaGroup;
    private String clientCode;
    private String paperCode;
    /**
     * Returned unchanged; this class does not compare it with any user's entitlements.
     */
    private String entitlementCode;

    protected ConfigData(int loginValidDurationDays) {
        super(loginValidDurationDays);
    }

    public String getAuthenticateUrl() {
        return authenticateUrl;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public String getMediaGroup() {
        return mediaGroup;
    }

    public String getClientCode() {
        return clientCode;
    }

    public String getPaperCode() {
        return paperCode;
    }

    public String getEntitlementCode() {
        return entitlementCode;
    }
}
