/*
 * Gson deserializer that binds the JSON to HomescreenConfiguration.Data and then validates each
 * section. One ParseState gathers issues from sections and widgets. The result keeps the sections
 * that parsed plus the full issue list.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

internal class HsConfigGsonAdapter : JsonDeserializer<HomescreenConfiguration>
{
    companion object {
        @JvmStatic
        fun adapt(builder: GsonBuilder): GsonBuilder = builder
                .registerTypeAdapter(HomescreenConfiguration::class.java, HsConfigGsonAdapter())
    }

    override fun deserialize(json: JsonElement,
                             typeOfT: Type,
                             context: JsonDeserializationContext): HomescreenConfiguration
    {
        // A new state per call keeps issues from separate parses apart.
        val state = ParseState(context)

        // Data has no adapter registered here, so the context binds it by reflection without
        // re-entering this deserializer.
        val data: HomescreenConfiguration.Data = context.deserialize<HomescreenConfiguration.Data>(json, HomescreenConfiguration.Data::class.java)
        val pages = data.pages
                ?.asSequence()
                ?.mapNotNull { it.parseSection(state) }
                ?.toList()

        // A missing pages key gives an empty page list rather than null.
        return HomescreenConfiguration(pages ?: emptyList(), state.issues)
    }

    data class ParseState(
            val context: JsonDeserializationContext,
            val issues: MutableList<ParseIssue> = mutableListOf()
    ) {
        fun addIssue(error: ParseIssue.Error) {
            // Copies the error's reason, data and cause into a new ParseIssue.
            issues += ParseIssue(reason = error.reason, data = error.data, cause = error.cause)
        }

        /**
         * A bare throwable is recorded under UNEXPECTED_EXCEPTION.
         */
        fun addIssue(throwable: Throwable, data: Any? = null) =
            addIssue(reason = ParseIssue.Reason.UNEXPECTED_EXCEPTION, data = data, cause = throwable)

        fun addIssue(reason: ParseIssue.Reason, data: Any? = null, cause: Throwable? = null) {
            issues += ParseIssue(reason, data, cause)
        }
    }
}
