/*
 * Turns each kind of custom event into a Firebase Analytics event name and a function that writes
 * that event's parameters into a Bundle. mapEventToLogEvent chooses the branch by the event's
 * runtime type, and the returned function does nothing until the caller invokes it with a bundle.
 * Every string parameter goes through customString, which caps its length, while the one numeric
 * value is stored as a long.
 */
package com.obdaro.android.mln.analytics.repository.mapper

import android.os.Bundle

import com.obdaro.android.mln.analytics.repository.model.impl.AppOpenEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ChangeGroupEventData
import com.obdaro.android.mln.analytics.repository.model.impl.CustomEventData
import com.obdaro.android.mln.analytics.repository.model.impl.PaywallEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ScreenViewEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ScrollContentEventData
import com.obdaro.android.mln.analytics.repository.model.impl.SelectContentEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ShareEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ViewContentEventData
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

object FirebaseEventMapper {

    /**
     * Strings of 100 characters or more are cut to their first 99: a 100- or 150-character value
     * is stored as 99 characters, while a 99-character value passes unchanged.
     */
    internal fun customString(bundle: Bundle, key: String, value: String) {
        bundle.putString(key, if (value.length >= 100) value.subSequence(0, 99).toString() else value)
    }

    /**
     * Builds the front-page screen event; mapping it yields a SCREEN_VIEW event with this screen
     * name.
     */
    fun mapFrontPageViewEvent(): CustomEventData = ScreenViewEventData(screenName = "front_page_screen")

    /**
     * Used as an expression, this when must cover every subtype of CustomEventData, so a new
     * subtype will not compile until it gets a branch here.
     */
    fun mapEventToLogEvent(event: CustomEventData) = when (event) {
        is SelectContentEventData -> {
            Pair("select_content") { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                customString(bundle, FirebaseAnalytics.Param.ITEM_NAME, event.contentName)
                // Locale.ROOT keeps lowercasing independent of the device locale, so an enum
                // constant NEWS_ITEM always becomes news_item.
                customString(
                    bundle,
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    event.contentType.name.lowercase(Locale.ROOT)
                )
            }
        }

        is ScreenViewEventData -> {
            Pair(FirebaseAnalytics.Event.SCREEN_VIEW) { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.SCREEN_NAME, event.screenName)
            }
        }

        is AppOpenEventData -> {
            Pair("app_open") { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.ITEM_ID, event.openFromName)
                customString(bundle, FirebaseAnalytics.Param.ITEM_NAME, event.openToName)
            }
        }

        is PaywallEventData -> {
            Pair("paywall_status") { bundle: Bundle ->
                customString(bundle, "paywall_status", event.paywallStatus)
            }
        }

        is ChangeGroupEventData -> {
            // One event type yields two names: isJoining true gives join_group, false gives
            // leave_group.
            val eventName = if (event.isJoining) "join_group" else "leave_group"
            Pair(eventName) { bundle: Bundle ->
                customString(bundle, "group_id", event.group)
            }
        }

        is ShareEventData -> {
            Pair(FirebaseAnalytics.Event.SHARE) { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.ITEM_ID, event.itemId)
                customString(bundle, FirebaseAnalytics.Param.ITEM_NAME, event.itemName)
                // Content type and method are fixed literals here, not taken from the event.
                customString(bundle, FirebaseAnalytics.Param.CONTENT_TYPE, "news")
                customString(bundle, FirebaseAnalytics.Param.METHOD, "android")
            }
        }

        is ViewContentEventData -> {
            Pair(FirebaseAnalytics.Event.VIEW_ITEM) { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                customString(bundle, FirebaseAnalytics.Param.ITEM_NAME, event.contentName)
                customString(
                    bundle, FirebaseAnalytics.Param.ITEM_CATEGORY,
                    event.contentCategory
                )
                customString(
                    bundle,
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    event.contentType.name.lowercase(Locale.ROOT)
                )
            }
        }

        is ScrollContentEventData -> {
            Pair("scroll_content") { bundle: Bundle ->
                customString(bundle, FirebaseAnalytics.Param.ITEM_ID, event.contentId)
                customString(
                    bundle,
                    FirebaseAnalytics.Param.CONTENT_TYPE,
                    event.contentType.name.lowercase(Locale.ROOT)
                )
                // Distance is stored as a long, so it bypasses the length cap used for strings.
                bundle.putLong("scroll_distance", event.distance)
            }
        }
    }
}
