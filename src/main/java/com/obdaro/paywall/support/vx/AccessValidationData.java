/*
 * Gson reads the reply into these classes. The top-level access object holds the granted flag and
 * the user record, and the JSON keys first_name and last_name map to camel-case fields. A missing
 * granted key leaves the flag false.
 */
package com.obdaro.paywall.support.vx;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Piano's /api/v3/access/check: whether access to the resource is granted, and to whom.
 */
class AccessValidationData {
    @SerializedName("access")
    AccessData accessData;

    static class AccessData {
        boolean granted;
        @SerializedName("user")
        UserData userData;
    }

    static class UserData {
        String uid;
        String email;
        @SerializedName("first_name")
        String firstName;
        @SerializedName("last_name")
        String lastName;
    }
}
