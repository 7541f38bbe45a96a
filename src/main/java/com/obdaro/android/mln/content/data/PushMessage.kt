/*
 * Gson parses both strings once, in the constructor, with the shared instance from OkUtil. A
 * constructed message therefore always has a uuid and attributes, while its content may be null.
 */
package com.obdaro.android.mln.content.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.network.util.OkUtil

/**
 * A push as it arrives from FCM: the message (its id and what it shows) and its attributes (which
 * app, type and channel it is for, what opens on a tap), each a JSON string of the push's data.
 * Malformed JSON, or a message without an id or attributes, throws.
 */
class PushMessage(message: String, attributes: String) {

    val uuid: String
    val content: Content?
    val attributes: Attributes

    init {
        val gson = OkUtil.gson()
        // Gson yields null rather than throwing for an empty string, so an empty message is caught
        // here, while malformed JSON throws Gson's own syntax exception instead.
        val payload = gson.fromJson(message, Payload::class.java)
            ?: throw IllegalArgumentException("Empty push message")
        // Only the uuid is required from the payload, so a message with no content block still
        // builds and leaves content null.
        uuid = payload.uuid ?: throw IllegalArgumentException("Push message without uuid")
        content = payload.content
        this.attributes = gson.fromJson(attributes, Attributes::class.java)
            ?: throw IllegalArgumentException("Empty push attributes")
    }

    private class Payload {
        @Expose
        val uuid: String? = null
        @Expose
        val content: Content? = null
    }

    /**
     * Content has a no-argument constructor, so a title missing from the JSON stays the empty
     * string.
     */
    class Content {
        @Expose
        val title: String = ""
        @Expose
        val imageUrl: String? = null
    }

    class Attributes {
        @Expose
        val appId: String? = null
        /**
         * The raw key is kept private under the JSON name type, so callers see only the parsed
         * PushType below.
         */
        @Expose
        @SerializedName("type")
        private val typeKey: String? = null
        @Expose
        val channelId: String? = null
        @Expose
        val audienceInfo: AudienceInfo? = null
        @Expose
        val minVersion: String? = null
        @Expose
        val maxVersion: String? = null
        @Expose
        val sound: String? = null
        @Expose
        val url: String? = null
        @Expose
        val clickAction: ClickAction? = null
        @Expose
        val crossSubscription: CrossSubscription? = null

        /** The push's type; a missing or unknown type is OTHER. */
        val type: PushType
            get() = PushType.parse(typeKey)
    }

    class AudienceInfo(
        @Expose val audienceId: String?,
        @Expose val audienceName: String?
    )

    class CrossSubscription(
        @Expose val crossSubscribeId: String?,
        @Expose val crossSubscribeName: String?
    )
}
