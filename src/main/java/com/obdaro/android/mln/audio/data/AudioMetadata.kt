/*
 * Reads what the audio views display from a media session's metadata. As a data class it compares
 * by value, so observers can skip redrawing when nothing changed.
 */
package com.obdaro.android.mln.audio.data

import android.support.v4.media.MediaMetadataCompat
import com.obdaro.android.mln.audio.SimpleMediaSession
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris

/**
 * What the audio views show of the entry a media session plays, read from the session's metadata
 * (the keys SimpleMediaSession writes). Equal values mean nothing visible changed.
 */
data class AudioMetadata(
    val url: String?,
    val iconUrl: String?,
    val title: String?,
    val description: String?,
    val duration: Long,
    val navUri: MlnUri?
) {
    companion object {
        /** Null for null metadata; the description is the author, else the display subtitle. */
        @JvmStatic
        fun from(metadata: MediaMetadataCompat?): AudioMetadata? {
            // Null metadata yields null rather than an all-null instance.
            metadata ?: return null
            // Missing string keys read as null. A missing duration reads as 0. The navigation uri
            // comes from the custom key SimpleMediaSession writes and is null when it cannot be
            // parsed.
            return AudioMetadata(
                url = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI),
                iconUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                description = metadata.getString(MediaMetadataCompat.METADATA_KEY_AUTHOR)
                    ?: metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE),
                duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
                navUri = MlnUris.tryParseUri(metadata.getString(SimpleMediaSession.METADATA_AUDIO_NAV_URL)).orNull()
            )
        }
    }
}
