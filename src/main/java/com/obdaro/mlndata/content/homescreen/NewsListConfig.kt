/*
 * Turns the raw news-list settings from JSON into a config whose values are never null. Gson fills
 * Data, whose nullable fields stand for keys that may be absent. parseConfig then checks them in
 * order before building the config.
 */
package com.obdaro.mlndata.content.homescreen

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The settings of a news-list widget: whether it leads with a hero story and how many articles it
 * shows.
 */
class NewsListConfig(val hasHero: Boolean, val articleCount: Int) {

    /** Raw JSON shape of a news-list widget's config; checked by parseConfig. */
    class Data(@Expose @SerializedName("has_hero") val hasHero: Boolean?,
               @Expose @SerializedName("article_count") val articleCount: Int?) {

        /** Throws a ParseIssue.Error naming the first missing value. */
        fun parseConfig(): NewsListConfig {
            // The hero is checked first, so when both keys are missing the error names the hero.
            val hero = hasHero ?: throw ParseIssue.Error(ParseIssue.Reason.NEWS_LIST_MISSING_HERO, data = this)
            val count = articleCount ?: throw ParseIssue.Error(ParseIssue.Reason.NEWS_LIST_MISSING_ARTICLE_COUNT, data = this)
            return NewsListConfig(hero, count)
        }
    }
}
