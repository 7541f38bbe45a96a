/*
 * Plain Gson holder for the paywall prompt texts, with read-only getters.
 */
package com.obdaro.android.mln.articles.paywall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the "prompt" block of the paywall text config: the texts of the meter prompt shown
 * once the free articles are used up. Any key missing from the JSON leaves its field null.
 */
public class PromptResources {
  @SerializedName("title")
  @Expose
  private String title;
  @SerializedName("description")
  @Expose
  private String description;
  @SerializedName("action")
  @Expose
  private String action;

  /**
   * May return null when the key is absent.
   */
  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getAction() {
    return action;
  }
}
