/*
 * Holds the login screen's configurable text, which Gson fills from a JSON object using the keys
 * named in the annotations. Any key absent from the JSON leaves its field null, and the getters
 * return the values unchanged.
 */
package com.obdaro.android.mln.articles.paywall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResources {
  @SerializedName("error_title")
  @Expose
  private String errorTitle;
  @SerializedName("error_description")
  @Expose
  private String errorDescription;
  @SerializedName("entitlement_error_title")
  @Expose
  private String entitlementErrorTitle;
  @SerializedName("entitlement_error_description")
  @Expose
  private String entitlementErrorDescription;
  @SerializedName("id_hint")
  @Expose
  private String idHint;
  @SerializedName("secret_hint")
  @Expose
  private String secretHint;
  @SerializedName("action")
  @Expose
  private String action;
  @SerializedName("assist")
  @Expose
  private String assist;
  /**
   * Boxed so that an absent key stays null rather than 0. AssistTextUtil treats null and 0 alike
   * as no assist text, 1 as an email link, 2 as a phone link and 3 as both.
   */
  @SerializedName("assist_mode")
  @Expose
  private Integer assistMode;

  public String getErrorTitle() {
    return errorTitle;
  }

  public String getErrorDescription() {
    return errorDescription;
  }

  public String getIdHint() {
    return idHint;
  }

  public String getSecretHint() {
    return secretHint;
  }

  public String getAction() {
    return action;
  }

  public String getAssist() {
    return assist;
  }

  public Integer getAssistMode() {
    return assistMode;
  }

  public String getEntitlementErrorTitle() {
    return entitlementErrorTitle;
  }

  public String getEntitlementErrorDescription() {
    return entitlementErrorDescription;
  }
}
