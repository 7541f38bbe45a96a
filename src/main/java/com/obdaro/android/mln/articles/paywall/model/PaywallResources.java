/*
 * Top-level paywall text configuration parsed by Gson. It groups the prompt and login text blocks
 * with the support email subject, address and phone number that the assist links use, and absent
 * keys leave fields null.
 */
package com.obdaro.android.mln.articles.paywall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaywallResources {

  @SerializedName("prompt")
  @Expose
  private PromptResources prompt;
  @SerializedName("login")
  @Expose
  private LoginResources login;
  /**
   * When this is null, AssistTextUtil falls back to a string resource.
   */
  @SerializedName("support_email_subject")
  @Expose
  private String emailSubject;
  @SerializedName("support_email")
  @Expose
  private String supportEmail;
  @SerializedName("support_phone")
  @Expose
  private String supportPhone;

  public PromptResources getPromptResources() {
    return prompt;
  }

  public LoginResources getLoginResources() {
    return login;
  }
  
  public String getEmailSubject() {
    return emailSubject;
  }
  
  public String getSupportEmail() {
    return supportEmail;
  }
  
  public String getSupportPhone() {
    return supportPhone;
  }
}
