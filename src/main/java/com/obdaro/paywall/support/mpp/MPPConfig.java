/*
 * Holds the MPP service settings and a meter policy, and creates an MPPAuthService from them on
 * demand. Callers set data and policy on the Builder and then call build. Later, createAuthService
 * passes the stored data to the service, along with the storage file, clock and HTTP client that
 * the caller supplies.
 */
package com.obdaro.paywall.support.mpp;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class MPPConfig extends PaywallConfig {

  public static final String SERVICE_NAME = "mpp";

  private ConfigData data;

  public ConfigData getData() {
    return data;
  }

  /**
   * Copies the builder's values without checking them, so a null data or policy passes straight
   * into the config.
   */
  private MPPConfig(Builder builder) {
    data = builder.data;
    policy = builder.policy;
  }

  @Override
  public AuthenticationService createAuthService(File backend, Clock clock, OkHttpClient network) {
    // Creates a new service on each call, so repeated calls do not share a service instance.
    return new MPPAuthService(data, backend, clock, network);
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

    public MPPConfig build() {
      return new MPPConfig(this);
    }
  }
}
