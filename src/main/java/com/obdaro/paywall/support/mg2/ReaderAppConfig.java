/*
 * Immutable settings for reader-app mode: an owner name, an external link and an on/off flag, all
 * fixed at construction. ReaderAppPaywall treats a missing config the same as one with enabled set
 * to false.
 */
package com.obdaro.paywall.support.mg2;

public class ReaderAppConfig {
    private final String ownerName;
    private final String externalLink;
    private final boolean enabled;

    public ReaderAppConfig(String ownerName, String externalLink, boolean enabled) {
        this.ownerName = ownerName;
        this.externalLink = externalLink;
        this.enabled = enabled;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
