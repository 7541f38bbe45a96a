/*
 * Turns Gson-deserialized widget entries into typed widgets. Data holds the raw, all-nullable
 * fields, and parseWidget checks them in a fixed order, then builds a NewsListWidget whose hero
 * and article count come from a nested config. That config is deserialized through the Gson
 * context held by the parse state. Any validation failure or exception becomes one
 * ParseIssue.Error added to that state, and null is returned instead of a widget.
 */
package com.obdaro.mlndata.content.homescreen

import com.obdaro.mlndata.content.uri.MlnNavUri
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

sealed class Widget {

    abstract val id: String
    abstract val position: Int
    abstract val live: Boolean
    abstract val contentUri: String
    abstract val title: String?


    enum class Type {
        NEWS_LIST
    }

    /**
     * Validated widget; hasHero and articleCount come from the parsed NewsListConfig rather than
     * from the widget entry itself.
     */
    class NewsListWidget(override val id: String,
                         override val position: Int,
                         override val live: Boolean,
                         override val contentUri: String,
                         override val title: String?,
                         val hasHero: Boolean,
                         val articleCount: Int): Widget()

    /**
     * Raw JSON shape of a widget; every field is nullable so missing keys are reported as issues
     * instead of failing deserialization.
     */
    class Data(
            @Expose val id: String?,
            @Expose val position: Int?,
            @Expose val type: String?,
            @Expose val live: Boolean?,
            @Expose val title: String?,
            @Expose @SerializedName("category_id") val categoryId: String?,
            @Expose @SerializedName("subcategory_id") val subcategoryId: String?,
            @Expose val config: JsonElement?) {

        override fun toString() = "Widget(\"$id\", $type): live," + live + ", position:" + position +
                ", roughUri:~nav://" + categoryId + "/" + subcategoryId +
                ", config:{" + config + "}"

        internal fun parseWidget(state: HsConfigGsonAdapter.ParseState): Widget? {
            var widget: Widget? = null
            var error: ParseIssue.Error? = null

            fun validate() {
                // Type matching ignores case, so "news_list" maps to NEWS_LIST; an unrecognised
                // string becomes null instead of throwing.
                val widgetType = type?.let { try { Type.valueOf(it.uppercase()) } catch (ex: IllegalArgumentException) { null } }

                // The first failing check wins; an entry missing both id and position reports only
                // WIDGET_MISSING_ID. A position of 0 is accepted.
                val reason = when {
                    id == null -> ParseIssue.Reason.WIDGET_MISSING_ID
                    position == null -> ParseIssue.Reason.WIDGET_MISSING_POSITION
                    position < 0 -> ParseIssue.Reason.WIDGET_INVALID_POSITION
                    widgetType == null -> ParseIssue.Reason.WIDGET_UNKNOWN_TYPE
                    live == null -> ParseIssue.Reason.WIDGET_MISSING_LIVE
                    categoryId == null -> ParseIssue.Reason.WIDGET_MISSING_CATEGORY_ID
                    subcategoryId == null -> ParseIssue.Reason.WIDGET_MISSING_SUBCATEGORY_ID
                    config == null -> ParseIssue.Reason.WIDGET_MISSING_CONFIG
                    else -> null
                }

                // Passes this Data as the issue data, so its toString describes the bad entry.
                reason?.also { error = ParseIssue.Error(it, data = this) }
            }

            fun parseWidget() {
                val contentUri = MlnNavUri(categoryId, subcategoryId).asStringUrl()


                // Only builds a widget when validation passed, which is what lets the non-null
                // assertions and valueOf below succeed.
                if (error == null) when (Type.valueOf(type!!.uppercase())) {
                    Type.NEWS_LIST -> {
                        // The nested config goes through the same Gson context, then parseConfig
                        // reduces it to hero and article count values.
                        val newsListConfig = state.context.deserialize<NewsListConfig.Data>(config, NewsListConfig.Data::class.java).parseConfig()
                        widget = NewsListWidget(id!!, position!!, live!!, contentUri, title, newsListConfig.hasHero, newsListConfig.articleCount)
                    }
                    else -> {
                        // no-op
                    }
                }
            }

            try {
                validate()
                parseWidget()
            } catch (ex: Exception) {
                // An exception from either step replaces any validation error, wrapped with
                // UNEXPECTED_EXCEPTION and this Data.
                error = ParseIssue.Error(ParseIssue.Reason.UNEXPECTED_EXCEPTION, ex, this)
            }

            // At most one issue is recorded per widget; widget is still null whenever an error is
            // set.
            error?.also { state.addIssue(it) }

            return widget
        }
    }
}
