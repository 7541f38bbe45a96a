/*
 * Holds the Syncronex settings: a base URL, the list of authorized product IDs, and the login
 * validity period in days that the parent class keeps. Values come from JSON through the
 * serialized names, from the public constructor, from a package-private shortcut, or from a
 * Builder that can start as a copy of an existing instance.
 */
package com.obdaro.paywall.support.syncronex;

import com.obdaro.paywall.support.ServiceConfigData;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigData extends ServiceConfigData {

  @SerializedName("url") private String baseUrl;
  /**
   * Holds an empty immutable list when an instance comes from the int-only constructor.
   */
  @SerializedName("productIds") private List<String> authorizedProductIds = ImmutableList.of();

  @SuppressWarnings("unused")
  protected ConfigData(int loginValidDurationDays) {
    super(loginValidDurationDays);
  }

  public ConfigData(int loginValidDurationDays, String baseUrl,
      List<String> authorizedProductIds) {
    super(loginValidDurationDays);
    this.baseUrl = baseUrl;
    this.authorizedProductIds = authorizedProductIds;
  }

  private ConfigData(Builder builder) {
    super(builder.loginValidDurationDays);
    this.baseUrl = builder.baseUrl;
    this.authorizedProductIds = builder.authorizedProductIds;
  }

  /**
   * This shortcut fixes the login validity at 100 days. It wraps the single product ID in an
   * immutable list, and Guava's ImmutableList rejects a null ID.
   */
  ConfigData(String baseUrl, String productId){
    super(100);
    this.baseUrl = baseUrl;
    this.authorizedProductIds = ImmutableList.of(productId);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Copies only baseUrl and the product ID list, and the copy shares the same list object. The
   * copy's loginValidDurationDays stays 0 unless it is set on the builder.
   */
  public static Builder newBuilder(ConfigData configData) {
    Builder builder = new Builder();
    builder.baseUrl = configData.baseUrl;
    builder.authorizedProductIds = configData.authorizedProductIds;
    return builder;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public List<String> getAuthorizedProductIds() {
    return authorizedProductIds;
  }

  public static final class Builder {
    private String baseUrl;
    private List<String> authorizedProductIds;
    private int loginValidDurationDays;

    private Builder() {
    }

    public Builder baseUrl(String val) {
      baseUrl = val;
      return this;
    }

    public Builder loginValidDurationDays(int val) {
      loginValidDurationDays = val;
      return this;
    }

    public Builder authorizedProductIds(List<String> val) {
      authorizedProductIds = val;
      return this;
    }

    /**
     * build does not validate anything, so unset fields stay null, or 0 for the duration.
     */
    public ConfigData build() {
      return new ConfigData(this);
    }
  }
}
