/*
 * Gson model of one ad response, read from JSON into three nested levels: the response, the
 * request parameters it carries back, and a list of ads, each of which may hold a text block.
 * Every property is a nullable String or nested object, so a key missing from the JSON leaves that
 * property null instead of failing the parse. Each field carries @Expose, so it is still read when
 * Gson is built to skip fields without that annotation.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key "ad" fills ads, which is null when the key is absent; rc is kept as raw text, so
 * callers compare or convert it themselves.
 */
data class MlnAdResponseData(
        @Expose
        @SerializedName("rc")
        val rc: String?,
        @Expose
        @SerializedName("request_parameters")
        val requestParameters: AdRequestData?,
        @Expose
        @SerializedName("ad")
        val ads: List<AdData>?) {


    /**
     * Its properties are var, so parsed values can be changed afterwards, unlike the val fields of
     * the outer response.
     */
    data class AdRequestData(
        @Expose
        @SerializedName("type")
        var type: String?,
        @Expose
        @SerializedName("link_id")
        var linkId: String?,
        @Expose
        @SerializedName("mln_app_id")
        var mlnAppId: String?,
        @Expose
        @SerializedName("category_id")
        var categoryId: String?,
        @Expose
        @SerializedName("subcategory_id")
        var subcategoryId: String?
    )

    /**
     * **ANY** of the properties can be null!
     */
    data class AdData(
            @Expose
            @SerializedName("id")
            var id: String?,
            @Expose
            @SerializedName("national")
            var national: String?,
            @Expose
            @SerializedName("type")
            var type: String?,
            @Expose
            @SerializedName("ad_type_id")
            var adTypeId: String?,
            @Expose
            @SerializedName("company")
            var company: String?,
            @Expose
            @SerializedName("mln_ad_template")
            var mlnAdTemplate: String?,
            @Expose
            @SerializedName("mln_ad_head")
            var mlnAdHead: String?,
            @Expose
            @SerializedName("mln_ad_body")
            var mlnAdBody: String?,
            @Expose
            @SerializedName("text")
            var text: TextAdData?,
            @Expose
            @SerializedName("image_url")
            var imageUrl: String?,
            @Expose
            @SerializedName("html_link")
            var htmlLink: String?,
            @Expose
            @SerializedName("click_action_url")
            var clickActionUrl: String?,
            @Expose
            @SerializedName("action_text")
            var clickActionDescription: String?
    ) {

        // Filled from an ad's "text" object; Gson sets each of the four fields only when its key
        // is present, leaving the rest null.
        data class TextAdData(
                @Expose
                @SerializedName("image")
                var image: String?,
                @Expose
                @SerializedName("position")
                var position: String?,
                @Expose
                @SerializedName("title")
                var title: String?,
                @Expose
                @SerializedName("content")
                var content: String?
        )

    }

}
