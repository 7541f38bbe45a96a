/*
 * Passes only IServicesConfig.SERVICE_NAME to UnsupportedLoginService. Every login therefore gets
 * the UNAUTHORIZED answer, and no signed-in user is ever reported.
 */
package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.support.UnsupportedLoginService;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

/**
 * Authentication of the iservices paywall. Its login protocol is not part of this code,
 * so logins are refused and the meter alone applies (see {@link UnsupportedLoginService}).
 */
public class IServicesAuthService extends UnsupportedLoginService {
    public IServicesAuthService(ConfigData data, File storage, Clock clock, OkHttpClient client) {
        super(IServicesConfig.SERVICE_NAME);
    }
}
