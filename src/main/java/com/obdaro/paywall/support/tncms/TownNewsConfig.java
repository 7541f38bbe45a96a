/*
 * Holds the TownNews settings and a meter policy, and creates a TownNewsCMSService from them. The
 * constructor marks each instance with the townnews service name and as enabled. The Builder
 * gathers data and policy before build, and createAuthService combines the stored data with the
 * storage file, clock and HTTP client it receives.
 */
package com.obdaro.paywall.support.tncms;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class TownNewsConfig extends PaywallConfig {
  public static final String SERVICE_NAME = "townnews";

  private ConfigData data;

  private TownNewsConfig(Builder builder) {
    this.data = builder.data;
    this.policy = builder.policy;
    // Fixed regardless of the builder, so every built config identifies as townnews and as
    // enabled.
    this.service = SERVICE_NAME;
    this.enabled = true;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public ConfigData getData() {
    return data;
  }

  public AuthenticationService createAuthService(File backend, Clock clock, OkHttpClient network) {
    return new TownNewsCMSService(data, backend, clock, network);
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

    public TownNewsConfig build() {
      return new TownNewsConfig(this);
    }
  }
}
