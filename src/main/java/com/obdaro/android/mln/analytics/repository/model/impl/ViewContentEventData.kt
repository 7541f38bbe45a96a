/*
 * Content-view event with an id, name, category and type; the nested mapping turns a media item's
 * type into this event's type.
 */
package com.obdaro.android.mln.analytics.repository.model.impl

import com.obdaro.mlndata.content.impl.MediaItem

data class ViewContentEventData(
    val contentId: String,
    val contentName: String,
    val contentCategory: String,
    val contentType: Type
) : CustomEventData() {

    enum class Type {
        ARTICLE,
        AUDIO,
        IMAGE,
        VIDEO,
        WEB;

        companion object {
            /**
             * Maps AUDIO, IMAGE and VIDEO to the same-named values, so ARTICLE and WEB never come
             * from this path.
             */
            fun fromMediaType(mediaType: MediaItem.MediaType): Type {
                return when (mediaType) {
                    MediaItem.MediaType.AUDIO -> AUDIO
                    MediaItem.MediaType.IMAGE -> IMAGE
                    MediaItem.MediaType.VIDEO -> VIDEO
                }
            }
        }
    }
}
