/*
 * The JSON key access_token maps to accessToken, and code is read from a key of the same name.
 */
package com.obdaro.paywall.support.vx;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Piano's token exchange; code 0 means success.
 */
class TokenData {
    int code;
    @SerializedName("access_token")
    String accessToken;
}
