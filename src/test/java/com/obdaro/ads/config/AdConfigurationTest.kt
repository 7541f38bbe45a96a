/*
 * Parses ad configuration JSON through the app's Gson setup and checks the networks, header
 * bidders and placements it produces. A valid document gives typed configs with defaults filled
 * in. A faulty document gives one ParseIssue per problem, in document order, and still keeps every
 * valid entry. create() is tested with an interceptor that records request URLs and replies with a
 * chosen status and body. Those tests show that an HTTP error and malformed JSON both end in an
 * error config with no placements.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.ParseIssue.Phase
import com.obdaro.ads.config.ParseIssue.Reason
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.mlndata.network.OkNetwork
import com.google.gson.GsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AdConfigurationTest {

    /**
     * Calling excludeFieldsWithModifiers with no arguments replaces Gson's default exclusion of
     * static and transient fields with none. AdGsonAdapter.adapt then works on the builder before
     * create().
     */
    private fun parse(json: String): AdConfiguration = GsonBuilder()
        .excludeFieldsWithModifiers()
        .let(AdGsonAdapter::adapt)
        .create()
        .fromJson(json, AdConfiguration::class.java)

    /**
     * One header bidder, three networks and two contexts. Context and placement keys appear in
     * both upper and lower case: front_page resolves to ContextId.FRONT_PAGE below.
     */
    private val valid = """
        { "headerNetworks": [ {"id":"a9","type":"A9","config":{"phone":{"platformUuid":"uuid","banner":"b-slot","video":"v-slot"}}} ],
          "networks": [
            {"id":"dfp","type":"DFP","config":{"id":"/1/app","headerNetworkId":"a9","attachAdId":true,"timeOut":"5"}},
            {"id":"mln","type":"MLN","config":{"requestUrl":"r","impressionUrl":"i","clickUrl":"c"}},
            {"id":"nativo","type":"NATIVO","config":{"sectionUrls":{"12":"https://n/12"}}} ],
          "placements": {
            "CATEGORY": { "IN_STREAM": { "networks":[{"id":"dfp","params":{"adType":"native"}},{"id":"nativo"}],
                                         "targeting":{"k":"v"}, "config":{"phone":{"minimumSpacing":5,"firstPlacement":1}} } },
            "front_page": { "BANNER": { "networks":[{"id":"mln"},{"id":"dfp","params":{"adType":"display","adSize":["banner","huge"]}}] } } } }
    """

    @Test
    fun validConfigurationParsesNetworksBiddersAndPlacements() {
        val config = parse(valid)

        // No issues at all, even though front_page's display params name the size "huge"; that
        // size is dropped without a report, as the BANNER-only list below shows.
        assertEquals(emptyList<ParseIssue>(), config.parseErrors)
        // The config key banner maps to AdSize.BANNER and video maps to VIDEO_PLAY.
        assertEquals(
            HeaderNetworkConfig.A9("a9", "uuid", mapOf(
                HeaderNetworkConfig.A9.AdSize.BANNER to "b-slot",
                HeaderNetworkConfig.A9.AdSize.VIDEO_PLAY to "v-slot")),
            config.headerNetworks["a9"])
        // timeOut arrives as the string "5" and becomes the number 5. The 30, the null and
        // attachLocation = false are not in the JSON, so they come from defaults.
        assertEquals(
            AdNetworkConfig.DFP("dfp", "/1/app", 30, null, "a9", attachAdId = true, attachLocation = false, timeOut = 5),
            config.adNetworks["dfp"])
        // The last two values, 30 and 10, are likewise absent from the JSON and so come from
        // defaults.
        assertEquals(AdNetworkConfig.MLN("mln", "r", "i", "c", 30, 10), config.adNetworks["mln"])
        assertEquals(mapOf("12" to "https://n/12"), (config.adNetworks["nativo"] as AdNetworkConfig.Nativo).sectionUrls)

        // Lookups by context and placement, as AdManager and AdPlacer make them.
        assertEquals(
            PlacementConfig.Stream(
                listOf(PlacementConfig.NetworkOrderEntry("dfp", AdNetworkParameter.Dfp.Native),
                    PlacementConfig.NetworkOrderEntry("nativo", null)),
                mapOf("k" to "v"), minimumSpacing = 5, firstPlacement = 1),
            config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM))
        assertEquals(
            PlacementConfig.Default(
                listOf(PlacementConfig.NetworkOrderEntry("mln", null),
                    PlacementConfig.NetworkOrderEntry("dfp",
                        AdNetworkParameter.Dfp.Display(listOf(AdNetworkParameter.Dfp.AdSize.BANNER)))),
                emptyMap()),
            config.getPlacement(ContextId.FRONT_PAGE, PlacementId.BANNER))
        // FRONT_PAGE has no IN_STREAM and ARTICLE is not configured at all; both lookups return
        // the shared NONE instance, compared here by identity.
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.FRONT_PAGE, PlacementId.IN_STREAM))
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.ARTICLE, PlacementId.BANNER))
        // One placement in CATEGORY plus one in front_page.
        assertEquals(2, config.totalPlacements)
        assertFalse(AdConfiguration.isErrorConfig(config))
    }

    @Test
    fun malformedEntriesBecomeIssuesAndTheRestIsKept() {
        val config = parse("""
            { "headerNetworks": [ {"id":"x","type":"PREBID","config":{}},
                                  {"id":"empty","type":"A9","config":{"phone":{"platformUuid":"uuid"}}} ],
              "networks": [
                {"id":"dfp","type":"DFP","config":{"id":"/1/app","headerNetworkId":"empty"}},
                {"id":"noUnit","type":"DFP","config":{"timeOut":"5"}},
                {"id":"nativo","type":"NATIVO","config":{"sectionUrls":{}}},
                {"id":"taboola","type":"TABOOLA","config":{"publisher":"p"}},
                {"id":"fb","type":"FACEBOOK","config":{"placement":"fb-p"}},
                {"id":"odd","type":"POPUP","config":{}} ],
              "placements": {
                "LOCKSCREEN": { "BANNER": { "networks":[{"id":"dfp"}] } },
                "CATEGORY": { "SIDEBAR": { "networks":[{"id":"dfp"}] },
                              "BANNER": { "networks":[{"id":"fb","params":{"adType":"native"}},{"id":"gone"}] },
                              "IN_STREAM": { "networks":[{"id":"dfp"}], "config":{"phone":"dense"} } },
                "ARTICLE": { "FOLD": { "networks":[{"id":"nativo"},{"id":"dfp","params":{"adType":"video"}}] },
                             "FOOTER": { "networks":[] } } } }
        """)

        // The type PREBID is not recognised and is reported as a missing type, as POPUP is under
        // networks. The A9 entry has no slots, noUnit lacks the DFP id, nativo's sectionUrls is
        // empty and taboola lacks its required keys. LOCKSCREEN and SIDEBAR are unknown keys. The
        // fb entry gets a parameter it cannot take, "gone" names no network, and "dense" is not a
        // valid phone config. In ARTICLE FOLD, nativo was dropped earlier and the video parameter
        // is rejected, which empties the waterfall. FOOTER is empty too, which leaves ARTICLE with
        // nothing.
        val issues = config.parseErrors.map { it.reason to it.phase }
        assertEquals(listOf(
            Reason.HEADER_MISSING_TYPE_OR_ID to Phase.HeaderNetwork,
            Reason.HEADER_EMPTY_A9_CONFIG to Phase.HeaderNetwork,
            Reason.NETWORK_DFP_MISSING_REQ_CONFIG to Phase.AdNetwork,
            Reason.NETWORK_NATIVO_MISSING_SECTION_URLS to Phase.AdNetwork,
            Reason.NETWORK_TABOOLA_MISSING_REQ_CONFIG to Phase.AdNetwork,
            Reason.NETWORK_MISSING_TYPE_OR_ID to Phase.AdNetwork,
            Reason.PLACEMENT_INVALID_CONTEXT_ID to Phase.Placement(),
            Reason.PLACEMENT_INVALID_PLACEMENT_ID to Phase.Placement(ContextId.CATEGORY),
            Reason.PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM to Phase.Placement(ContextId.CATEGORY, PlacementId.BANNER),
            Reason.PLACEMENT_INVALID_NETWORK_ID to Phase.Placement(ContextId.CATEGORY, PlacementId.BANNER),
            Reason.PLACEMENT_INVALID_CONFIG to Phase.Placement(ContextId.CATEGORY, PlacementId.IN_STREAM),
            Reason.PLACEMENT_INVALID_NETWORK_ID to Phase.Placement(ContextId.ARTICLE, PlacementId.FOLD),
            Reason.PLACEMENT_INVALID_REQUEST_PARAMETER to Phase.Placement(ContextId.ARTICLE, PlacementId.FOLD),
            Reason.PLACEMENT_EMPTY_WATERFALL to Phase.Placement(ContextId.ARTICLE, PlacementId.FOLD),
            Reason.PLACEMENT_EMPTY_WATERFALL to Phase.Placement(ContextId.ARTICLE, PlacementId.FOOTER),
            Reason.PLACEMENT_EMPTY_CONTEXT_CONFIG to Phase.Placement(ContextId.ARTICLE)
        ), issues)

        // The valid entries survive: an unconfigured header bidder is dropped from DFP, and a
        // parameter given to a network that takes none is ignored.
        assertEquals(emptySet<String>(), config.headerNetworks.keys)
        assertEquals(setOf("dfp", "fb"), config.adNetworks.keys)
        // No issue was listed for dfp's reference to the dropped bidder; the reference is cleared
        // without a report.
        assertEquals(null, (config.adNetworks["dfp"] as AdNetworkConfig.DFP).headerNetworkId)
        assertEquals(
            PlacementConfig.Default(listOf(PlacementConfig.NetworkOrderEntry("fb", null)), emptyMap()),
            config.getPlacement(ContextId.CATEGORY, PlacementId.BANNER))
        // The IN_STREAM networks were valid, but the bad config drops the whole placement.
        assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM))
        // Only CATEGORY BANNER remains.
        assertEquals(1, config.totalPlacements)
    }

    @Test
    fun createFetchesTheAppConfigAndTurnsAnyFailureIntoAnErrorConfig() {
        val requested = mutableListOf<String>()
        // Each call builds a client whose interceptor records the URL and answers with the given
        // status and body, so nothing leaves the process.
        fun network(code: Int, body: String) = OkNetwork(OkHttpClient.Builder().addInterceptor { chain ->
            requested += chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build())

        // The three-argument form builds the URL from host and app id 42, as the recorded request
        // shows. toBlocking().value() waits for the single result.
        val fetched = AdConfiguration.create(network(200, valid), "ads.example", "42").toBlocking().value()
        assertEquals(listOf("https://ads.example/ad_config/v4/prod/42.json"), requested)
        assertEquals(2, fetched.totalPlacements)

        // Two failures: a 404 status, and a 200 reply whose networks value is an object rather
        // than a list. Neither raises an error; each yields a config that isErrorConfig
        // recognises.
        for (failing in listOf(network(404, valid), network(200, """{"networks":{"id":"dfp"}}"""))) {
            // The two-argument form takes a full URL instead of host and app id.
            val config = AdConfiguration.create(failing, "https://ads.example/a.json").toBlocking().value()
            assertTrue(AdConfiguration.isErrorConfig(config))
            assertSame(PlacementConfig.NONE, config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM))
        }
    }
}
