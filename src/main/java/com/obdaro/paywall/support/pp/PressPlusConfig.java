/*
 * Holds the PressPlus settings and a meter policy, and turns them into a PressPlusService. The
 * constructor also marks each instance with the pressplus service name and as enabled, whatever
 * the builder held. The Builder collects data and policy before build.
 */
package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class PressPlusConfig extends PaywallConfig {
  public static final String SERVICE_NAME = "pressplus";

  /**
   * This field is public, so it can be replaced after build. createAuthService reads whatever the
   * field holds at the moment it is called.
   */
  public ConfigData data;

  private PressPlusConfig(Builder builder) {
    this.data = builder.data;
    this.policy = builder.policy;
    // These two assignments are fixed, so each built config reports itself as pressplus and as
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
    return new PressPlusService(data, backend, clock, network);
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

    public PressPlusConfig build() {
      return new PressPlusConfig(this);
    }
  }
}
