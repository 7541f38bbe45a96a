/*
 * String constants for analytics keys and screen names, grouped by blank lines; each is a const
 * val, so its value is inlined wherever it is used.
 */
package com.obdaro.android.mln.session.firebase

object AnalyticsTags  {
    const val kAppId = "app_id"
    const val kAppName = "app_name"

    const val kScrollDistance = "scroll_distance"
    const val kScrollContent = "scroll_content"
    const val kLeaveGroup = "leave_group"

    const val kArticleSetOpen = "article_set_open"

    const val kFrontPage = "front_page"

    /**
     * These four values use hyphens while most others use underscores, so any code that matches
     * them must use the exact string.
     */
    const val kArticleScreenName = "article-screen"
    const val kMainTopicGroup = "main-topic"
    const val kCategory = "category"
    const val kSubcategory = "subcategory"

    const val kSettingsScreenName = "settings_screen"
    const val kLoadingScreenName = "loading_screen"

    const val kLauncher = "Launcher"
    const val kPush = "Push"

    const val kImageViewerScreenTitle = "image-viewer-screen"
    const val kFrontPageScreenTitle = "front_page_screen"

    const val kWeatherWidget = "weather"

    /**
     * kPaywall and kPaywallStatus hold the same string, so the two cannot be told apart by value.
     */
    const val kPaywall = "paywall_status"
    const val kPaywallStatus = "paywall_status"
}
