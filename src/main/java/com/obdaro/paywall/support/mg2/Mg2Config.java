/*
 * Settings for the mg2 paywall backend, built once through Builder and used to create an
 * Mg2Service. The builder's useAuth0 flag is not kept as its own field. It is stored in the
 * inherited service name, and createAuthService recovers it by comparing that name with
 * AUTH_SERVICE_NAME. The reader-app settings pass through unchanged to the service.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class Mg2Config extends PaywallConfig {
    public static final String SERVICE_NAME = "mg2";
    public static final String AUTH_SERVICE_NAME = "subscribeauth0";

    private ConfigData data;
    private final ReaderAppConfig readerApp;

    public ConfigData getData() {
        return data;
    }

    @Override
    public String getService() {
        // Reports the base service name even when Auth0 is on; the Auth0 choice is read from the
        // service field instead.
        return SERVICE_NAME;
    }

    @Override
    public AuthenticationService createAuthService(File storageDirectory, Clock clock, OkHttpClient network) {
        return new Mg2Service(data, storageDirectory, clock, network, AUTH_SERVICE_NAME.equals(this.service), this.readerApp);
    }

    private Mg2Config(Builder builder) {
        this.data = builder.data;
        this.policy = builder.policy;
        this.readerApp = builder.readerApp;
        // Example: useAuth0(true) sets service to "subscribeauth0"; if the flag is never set it
        // defaults to false and service becomes "mg2".
        this.service = builder.useAuth0 ? AUTH_SERVICE_NAME : SERVICE_NAME;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ConfigData data;
        private MeterPolicy policy;
        private boolean useAuth0;
        private ReaderAppConfig readerApp;

        private Builder() {
        }

        public Builder useAuth0(boolean useAuth0) {
            this.useAuth0 = useAuth0;
            return this;
        }

        public Builder data(ConfigData val) {
            data = val;
            return this;
        }

        public Builder policy(MeterPolicy val) {
            policy = val;
            return this;
        }

        public Builder readerApp(ReaderAppConfig val) {
            readerApp = val;
            return this;
        }

        public Mg2Config build() {
            return new Mg2Config(this);
        }
    }
}
