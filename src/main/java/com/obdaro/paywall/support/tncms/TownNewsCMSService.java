/*
 * Ties the townnews paywall to the shared refusing behaviour. The constructor passes
 * TownNewsConfig.SERVICE_NAME up to UnsupportedLoginService, which supplies every method. The
 * constructor takes the same four arguments as the other paywall services.
 */
package com.obdaro.paywall.support.tncms;

import com.obdaro.paywall.support.UnsupportedLoginService;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

/**
 * Authentication of the townnews paywall. Its login protocol is not part of this code,
 * so logins are refused and the meter alone applies (see {@link UnsupportedLoginService}).
 */
public class TownNewsCMSService extends UnsupportedLoginService {
    public TownNewsCMSService(ConfigData data, File storage, Clock clock, OkHttpClient client) {
        super(TownNewsConfig.SERVICE_NAME);
    }
}
