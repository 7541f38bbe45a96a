/*
 * Holds the Piano VX settings, a meter policy and a ReaderAppConfig, and creates a PianoVxService
 * from them. The Builder gathers all three before build. createAuthService passes the data and the
 * reader-app config to the service, along with the storage file, clock and HTTP client supplied at
 * call time.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;
import com.obdaro.paywall.support.mg2.ReaderAppConfig;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class PianoVxConfig extends PaywallConfig {
  public static final String SERVICE_NAME = "pianovx";

  private ConfigData data;

  /**
   * This field is final and set only from the builder. It is handed to the service, which passes
   * it on to ReaderAppPaywall.
   */
  private final ReaderAppConfig readerApp;

  public ConfigData getData() {
    return data;
  }

  public AuthenticationService createAuthService(File backend, Clock clock, OkHttpClient network) {
    // Unlike the data argument, readerApp goes to the service as the last argument.
    return new PianoVxService(data, backend, clock, network, readerApp);
  }

  private PianoVxConfig(Builder builder) {
    data = builder.data;
    policy = builder.policy;
    readerApp = builder.readerApp;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder {
    private ConfigData data;
    private MeterPolicy policy;
    private ReaderAppConfig readerApp;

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

    public Builder readerApp(ReaderAppConfig val) {
      readerApp = val;
      return this;
    }

    public PianoVxConfig build() {
      return new PianoVxConfig(this);
    }
  }
}
