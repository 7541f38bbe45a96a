/*
 * Holds the Syncronex ConfigData and a meter policy, and builds a SyncronexService from them.
 * Callers fill data and policy through the Builder. createAuthService then joins the stored data
 * with the storage file, clock and HTTP client it is given.
 */
package com.obdaro.paywall.support.syncronex;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class SyncronexConfig extends PaywallConfig {

  public static final String SERVICE_NAME = "syncronex";

  private ConfigData data;

  public ConfigData getData() {
    return data;
  }

  @Override
  public AuthenticationService createAuthService(File backend, Clock clock, OkHttpClient network) {
    return new SyncronexService(data, backend, clock, network);
  }

  /**
   * Copies the builder's fields without checking them. A missing data value reaches the service as
   * null.
   */
  private SyncronexConfig(Builder builder) {
    this.data = builder.data;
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

    public SyncronexConfig build() {
      return new SyncronexConfig(this);
    }
  }
}
