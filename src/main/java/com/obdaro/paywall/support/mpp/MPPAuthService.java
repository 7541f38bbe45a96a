/*
 * Ties the mpp paywall to the shared refusing behaviour. The constructor passes
 * MPPConfig.SERVICE_NAME up to UnsupportedLoginService, which supplies every method. The
 * constructor takes the same arguments as the other paywall services.
 */
package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.support.UnsupportedLoginService;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

/**
 * Authentication of the mpp paywall. Its login protocol is not part of this code,
 * so logins are refused and the meter alone applies (see {@link UnsupportedLoginService}).
 */
public class MPPAuthService extends UnsupportedLoginService {
    public MPPAuthService(ConfigData data, File storage, Clock clock, OkHttpClient client) {
        super(MPPConfig.SERVICE_NAME);
    }
}
