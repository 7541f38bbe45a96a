package com.obdaro.mlndata.compliance;

/**
 * The privacy-compliance regime that applies to the user, as found by the geo-IP lookup.
 * {@link #UNKNOWN} means the lookup gave no answer; callers treat it like {@link #CCPA}.
 */
public enum Compliance {
    /** The user is in a region where the CCPA prompt applies. */
    CCPA,
    /** The user is in a known region with no compliance prompt. */
    NONE,
    /** The region could not be determined. */
    UNKNOWN
}
