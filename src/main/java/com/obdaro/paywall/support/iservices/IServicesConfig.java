/*
 * Holds the settings for the iservices paywall backend and turns them into an authentication
 * service. Values are set once through the Builder, whose build passes its data and meter policy
 * to the private constructor. createAuthService then hands the stored ConfigData, together with
 * the caller's storage directory, clock and HTTP client, to a new IServicesAuthService.
 */
package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class IServicesConfig extends PaywallConfig {
    public static final String SERVICE_NAME = "iservices";
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    @Override
    public AuthenticationService createAuthService(File storageDirectory, Clock clock, OkHttpClient network) {
        return new IServicesAuthService(data, storageDirectory, clock, network);
    }

    private IServicesConfig(Builder builder) {
        this.data = builder.data;
        // policy is a field inherited from PaywallConfig, so the meter policy is read through the
        // base class.
        this.policy = builder.policy;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private ConfigData data;
        private MeterPolicy policy;

        private Builder() {
        }

        public Builder data(ConfigData val) {
            data = val;
            return this;
        }

        public Builder policy(MeterPolicy val) {
            policy = val;
            return this;
        }

        public IServicesConfig build() {
            return new IServicesConfig(this);
        }
    }
}
