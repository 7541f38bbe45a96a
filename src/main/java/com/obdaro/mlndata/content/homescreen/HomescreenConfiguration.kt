/*
 * Builds HomescreenConfiguration objects from a network endpoint, a file or a JSON string, each
 * through a Gson instance with HsConfigGsonAdapter registered, so parsing goes through the
 * intermediate Data form and its validation. Every path except a missing file turns a thrown
 * failure into an error configuration, which has no pages and a single ERROR_CONFIG issue holding
 * the cause. isErrorConfig lets callers tell that result apart from a parse that only recorded
 * issues.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import okhttp3.HttpUrl
import rx.Single

/**
 * pages holds only sections that passed validation; errors holds the issues recorded while
 * parsing, or the single ERROR_CONFIG issue.
 */
class HomescreenConfiguration(val pages: List<HomescreenSection>,
                              val errors: List<ParseIssue>)
{
    companion object {
        @JvmStatic
        fun create(network: OkNetwork, host: String, appId: String): Single<HomescreenConfiguration> {
            // For appId "app" the path becomes featurepage/v1/app.json on the given host over
            // https; addPathSegments splits on the slash, so featurepage and v1 stay separate
            // segments.
            val url = HttpUrl.Builder()
                    .scheme("https")
                    .host(host)
                    .addPathSegments("featurepage/v1")
                    .addPathSegment("$appId.json")
                    .build()

            return create(network, url.toString())
        }

        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun createFromFile(file: File): HomescreenConfiguration {
            val gson = HsConfigGsonAdapter.adapt(GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation())
                    .create()

            // a missing file is reported to the caller, parse failures become an error configuration
            val stream = FileInputStream(file).reader()
            // The try is an expression whose catch returns from the function early, so config is
            // assigned only when parsing succeeds.
            val config: HomescreenConfiguration = try
            {
                // use closes the reader whether parsing succeeds or throws.
                stream.use { reader ->
                    gson.fromJson(reader, HomescreenConfiguration::class.java)
                }
            } catch (e: Exception) {
                return createErrorConfiguration(e)
            }

            return config
        }

        @JvmStatic
        fun createFromString(jsonString: String): HomescreenConfiguration {
            val gson = HsConfigGsonAdapter.adapt(GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation())
                    .create()

            val config: HomescreenConfiguration = try
            {
                gson.fromJson(jsonString, HomescreenConfiguration::class.java)
            } catch (e: Exception) {
                return createErrorConfiguration(e)
            }

            return config
        }

        @JvmStatic
        fun create(network: OkNetwork, url: String): Single<HomescreenConfiguration> {
            val gson = HsConfigGsonAdapter.adapt(GsonBuilder()
                    .excludeFieldsWithModifiers())
                    .create()

            // Network and conversion errors both reach onErrorReturn as a Single error and are
            // swapped for an error configuration, so subscribers receive a success value.
            return network.getUrl(url)
                    .compose(OkUtil.responseAsType(gson, HomescreenConfiguration::class.java))
                    .toSingle()
                    .onErrorReturn(HomescreenConfiguration.Companion::createErrorConfiguration)
        }

        @JvmStatic
        fun createErrorConfiguration(error: Throwable): HomescreenConfiguration {
            return HomescreenConfiguration(
                    pages = emptyList(),
                    errors = listOf(ParseIssue(ParseIssue.Reason.ERROR_CONFIG, cause = error))
            )
        }

        @JvmStatic
        fun isErrorConfig(config: HomescreenConfiguration): Boolean {
            // Only the first issue is checked, and an empty issue list yields false.
            return config.errors.firstOrNull()?.let { it.reason == ParseIssue.Reason.ERROR_CONFIG } ?: false
        }
    }

    /**
     * Raw shape Gson binds before validation; pages is null when the key is absent.
     */
    @Suppress("PropertyName")
    internal data class Data(@Expose val pages: List<HomescreenSection.Data>?)
}
