/*
 * Turns app and UI actions into typed CustomEventData objects for TrackEventUseCase to send to
 * analytics. Every method is a stateless factory, so calls can come in any order. Several methods
 * build the same "subcategory -  category" label. Null text arguments become "unknown", or appear
 * as the word null inside string templates.
 */
package com.obdaro.android.mln.analytics.usecases

import com.obdaro.android.mln.analytics.repository.model.impl.AppOpenEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ChangeGroupEventData
import com.obdaro.android.mln.analytics.repository.model.impl.CustomEventData
import com.obdaro.android.mln.analytics.repository.model.impl.PaywallEventData
import com.obdaro.android.mln.analytics.repository.model.impl.RelatedArticleClickEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ScreenViewEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ScrollContentEventData
import com.obdaro.android.mln.analytics.repository.model.impl.SelectContentEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ShareEventData
import com.obdaro.android.mln.analytics.repository.model.impl.ViewContentEventData
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.mlndata.content.SubcategoryType

object CustomEventDataMapper {

    /**
     * Marks a push-triggered open and stores the caller's push details as the second field; the
     * launcher variant fixes that field to front_page.
     */
    fun mapAppOpenFromPushEventData(pushDetails: String): CustomEventData {
        return AppOpenEventData("Push", pushDetails)
    }

    fun mapAppOpenFromLauncherEventData(): CustomEventData {
        return AppOpenEventData("Launcher", "front_page")
    }

    fun mapSettingScreenViewEvent(): CustomEventData {
        return ScreenViewEventData("settings_screen")
    }

    /**
     * The category name fills both name fields, so News gives (News, News, CATEGORY).
     */
    fun mapCategorySelectedEvent(categoryName: String): CustomEventData {
        return SelectContentEventData(
            categoryName,
            categoryName,
            SelectContentEventData.Type.CATEGORY
        )
    }

    fun mapSubcategorySelectedEvent(subcategoryName: String): CustomEventData {
        return SelectContentEventData(
            subcategoryName,
            subcategoryName,
            SelectContentEventData.Type.SUBCATEGORY
        )
    }

    /**
     * Reorders the arguments for mapMediaOpenEvent so the URL comes first; here only videoUrl may
     * be null, while the audio variant accepts null for every text argument.
     */
    fun mapVideoViewContent(categoryName: String, subcategoryName: String, title: String, videoUrl: String?): CustomEventData {
        return mapMediaOpenEvent(
            videoUrl,
            title,
            categoryName,
            subcategoryName,
            ViewContentEventData.Type.VIDEO
        )
    }

    fun mapAudioMediaOpenEvent(categoryName: String?, subcategoryName: String?, audioUrl: String?, audioTitle: String?): CustomEventData {
        return mapMediaOpenEvent(
            audioUrl,
            audioTitle,
            categoryName,
            subcategoryName,
            ViewContentEventData.Type.AUDIO
        )
    }

    /**
     * Null URL or title becomes "unknown"; the label joins subcategory then category with a space,
     * hyphen and two spaces, so Football and Sport give "Football -  Sport", and a null name shows
     * as null.
     */
    fun mapMediaOpenEvent(mediaUrl: String?, mediaTitle: String?, categoryName: String?, subcategoryName: String?, mediaType: ViewContentEventData.Type): CustomEventData {
        return ViewContentEventData(
            mediaUrl ?: "unknown",
            mediaTitle ?: "unknown",
            "$subcategoryName -  $categoryName",
            mediaType
        )
    }

    fun mapLoadingScreenViewEvent(): CustomEventData {
        return ScreenViewEventData("loading_screen")
    }


    fun mapRelatedArticleClickEvent(subcategoryName: String, articleTitle: String): CustomEventData {
        return RelatedArticleClickEventData(subcategoryName, articleTitle)
    }

    /**
     * Same result shape as mapMediaOpenEvent with VIDEO, but the non-null URL means only the title
     * needs the fallback.
     */
    fun mapVideoOpenEvent(videoUrl: String, videoTitle: String?, categoryName: String, subcategoryName: String): CustomEventData {
        return ViewContentEventData(
            videoUrl,
            videoTitle ?: "unknown",
            "$subcategoryName -  $categoryName",
            ViewContentEventData.Type.VIDEO
        )
    }

    /**
     * Label is the type's displayable name, a slash, then the subcategory name, with a null name
     * appended as null; the Int range is widened to Long.
     */
    fun mapArticleScrollEvent(subcategoryName: String?, subcategoryType: SubcategoryType?, range: Int): CustomEventData {
        return ScrollContentEventData(
            SubcategoryType.getDisplayableName(subcategoryType) + "/" + subcategoryName,
            ScrollContentEventData.Type.ARTICLE,
            range.toLong()
        )
    }

    /**
     * Same label and range handling as the article scroll event, with type STREAM.
     */
    fun mapStreamScrollEvent(subcategoryName: String?, subcategoryType: SubcategoryType?, range: Int): CustomEventData {
        return ScrollContentEventData(
            SubcategoryType.getDisplayableName(subcategoryType) + "/" + subcategoryName,
            ScrollContentEventData.Type.STREAM,
            range.toLong()
        )
    }

    /**
     * Only the label from PaywallEvent.converStatusToLabel is stored, not the status itself.
     */
    fun mapPaywallEvent(status: PaywallEvent.Status) : CustomEventData {
        val s = PaywallEvent.converStatusToLabel(status)
        return PaywallEventData(s)
    }

    fun mapShareEvent(shareType: String, shareVia: String) : CustomEventData {
        return ShareEventData(shareType, shareVia)
    }

    /**
     * Unlike the media events, the label puts category first, so Sport and Football give "Sport -
     * Football".
     */
    fun mapArticleViewEvent(categoryName: String?, subcategoryName: String?, articleLink: String?, articleTitle: String?): CustomEventData {
        return ViewContentEventData(
            articleLink ?: "unknown",
            articleTitle ?: "unknown",
            "$categoryName -  $subcategoryName",
            ViewContentEventData.Type.ARTICLE
        )
    }

    /**
     * The screen name keeps a trailing space after article-screen, so anything that matches it
     * needs that space.
     */
    fun mapArticleScreenView(categoryName: String, subcategoryName: String): CustomEventData {
        return ScreenViewEventData("$subcategoryName -  $categoryName - article-screen ")
    }

    fun mapImageViewerScreenViewEvent(categoryName: String, subcategoryName: String): CustomEventData {
        return ScreenViewEventData("$subcategoryName -  $categoryName - image-viewer-screen")
    }

    /**
     * Fixed main-topic id, matching mapIsJoiningGroupEvent("main-topic", true); the leave variant
     * passes false.
     */
    fun mapJoinMainTopicGroupEvent(): CustomEventData {
        return ChangeGroupEventData("main-topic", true)
    }

    fun mapLeaveMainTopicGroupEvent(): CustomEventData {
        return ChangeGroupEventData("main-topic", false)
    }

    fun mapIsJoiningGroupEvent(groupId:String, isJoining: Boolean): CustomEventData {
        return ChangeGroupEventData(groupId, isJoining)
    }

    fun mapWeatherWidgetClickedEvent(): CustomEventData {
        return SelectContentEventData(
            "weather",
            "weather",
            SelectContentEventData.Type.WEATHER
        )
    }
}
