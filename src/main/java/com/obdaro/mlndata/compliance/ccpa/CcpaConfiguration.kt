/*
 * Builds a CCPA configuration from JSON fetched over the network, read from a file, or passed as a
 * string. Each path parses into the nullable Data shape, then validateFromData checks the policy
 * URL and the four text sections, collecting messages into one shared list. A validation message,
 * a parse exception or a network error yields an error configuration with empty texts and both
 * flags false, which isErrorConfig detects by its non-empty error list. Failures come back as
 * values rather than exceptions, except when the file cannot be opened.
 */
package com.obdaro.mlndata.compliance.ccpa

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets
import okhttp3.HttpUrl
import rx.Single

data class CcpaConfiguration(
  val errors: List<String>,
  val isLive: Boolean,
  val shouldShowWarmWelcome: Boolean,
  val ccpaUrl: String,
  val welcomeText: CcpaWelcomeText,
  val settingsText: CcpaSettingsText,
  val controlsText: CcpaControlsText,
  val requestText: CcpaRequestText) {

  /**
   * Raw JSON shape; every field except live is nullable, so a missing key reaches validation as
   * null.
   */
  data class Data(
    @Expose val live: Boolean,
    @Expose @SerializedName("show_ww") val shouldShowWarmWelcome: Boolean?,
    @Expose @SerializedName("ccpa_url") val ccpaUrl: String?,
    @Expose @SerializedName("warm_welcome") val welcomeText: CcpaWelcomeText.Data?,
    @Expose @SerializedName("settings") val settingsText: CcpaSettingsText.Data?,
    @Expose @SerializedName("controls") val controlsText: CcpaControlsText.Data?,
    @Expose @SerializedName("request") val requestText: CcpaRequestText.Data?
  )

  val isErrorConfig: Boolean get() = errors.isNotEmpty()

  companion object {
    val TAG = "CcpaConfiguration"
    private val EMPTY_CCPA_URL =
      "$TAG: missing CCPA policy url."

    @JvmStatic
    fun create(network: OkNetwork,
               host: String,
               appId: String): Single<CcpaConfiguration> {
      return create(network, HttpUrl.Builder()
        .scheme("https")
        .host(host)
        .addPathSegments("compliance/ccpa/v1")
        .addPathSegment("$appId.json")
        .build()
        .toString())
    }

    @JvmStatic
    fun create(network: OkNetwork, url: String): Single<CcpaConfiguration> {
      val gson = GsonBuilder().excludeFieldsWithModifiers()
        .let(CcpaConfigAdapter::adapt)
        .create()

      // A failed fetch or parse becomes an error configuration holding that exception's text, so
      // callers of the Single do not receive those errors as error signals.
      return network.getUrl(url)
        .compose(OkUtil.responseAsType(gson, Data::class.java))
        .map { data -> validateFromData(data) }
        .toSingle()
        .onErrorReturn { error -> createErrorConfiguration(listOf(error.toString())) }
    }

    @JvmStatic
    fun createErrorConfiguration(errors: List<String>): CcpaConfiguration {
      return CcpaConfiguration(
        errors,
        false,
        false,
        "",
        CcpaWelcomeText("", "", "", "", ""),
        CcpaSettingsText("", ""),
        CcpaControlsText("", "", "", ""),
        CcpaRequestText("", "", "", "", ""))
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun createFromFile(file: File): CcpaConfiguration {
      val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
        .let(CcpaConfigAdapter::adapt)
        .create()

      // opened outside the try so a missing file is thrown to the caller
      val inStream = FileInputStream(file)
      return try {
        // use closes the reader, and with it the file stream, on both success and exception.
        InputStreamReader(inStream, Charsets.UTF_8).use { reader ->
          gson.fromJson(reader, Data::class.java).let(::validateFromData)
        }
      } catch (e: Exception) {
        createErrorConfiguration(listOf(e.toString()))
      }
    }

    @JvmStatic
    fun createFromString(jsonString: String): CcpaConfiguration {
      val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation()
        .let(CcpaConfigAdapter::adapt)
        .create()

      return try {
        gson.fromJson(jsonString, Data::class.java).let(::validateFromData)
      } catch (e: Exception) {
        createErrorConfiguration(listOf(e.toString()))
      }
    }

    @JvmStatic
    fun validateFromData(data: Data): CcpaConfiguration {
      val errors = mutableListOf<String>()

      if (data.ccpaUrl == null) {
        errors.add(EMPTY_CCPA_URL)
      }

      val welcomeText = CcpaWelcomeText.validateFromData(data.welcomeText, errors)
      val settingsText = CcpaSettingsText.validateFromData(data.settingsText, errors)
      val controlsText = CcpaControlsText.validateFromData(data.controlsText, errors)
      val requestText = CcpaRequestText.validateFromData(data.requestText, errors)

      // A missing show_ww key defaults to true here.
      return if (errors.isEmpty()) {
        CcpaConfiguration(
          errors,
          data.live,
          data.shouldShowWarmWelcome ?: true,
          data.ccpaUrl ?: "",
          welcomeText,
          settingsText,
          controlsText,
          requestText)
      } else {
        // Any sections that did validate are discarded; only the collected messages survive.
        createErrorConfiguration(errors)
      }
    }
  }
}
