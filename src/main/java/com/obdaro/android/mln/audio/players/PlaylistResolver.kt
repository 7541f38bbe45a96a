package com.obdaro.android.mln.audio.players

import com.obdaro.mlndata.network.OkNetwork
import okhttp3.internal.closeQuietly
import rx.Observable
import timber.log.Timber
import java.io.IOException

/**
 * Business logic to take a playlist like a m3u and pull out the actual stream urls which equals what you can play.
 * NOTE: This does not currently handle any type of streaming playlists (e.g. something that resolves to a streaming m3u8)
 */
interface PlaylistResolver {
    /** Emits the unique uris from the given url which can be played directly
     *
     * @param playlistUrl the url to parse and extract the playable urls from
     * @return the implementation specific observable
     */
    fun getPlayableUrls(playlistUrl: String): Observable<String>

    /** Implementation of Playlist extractor using okhttp. */
    class Impl(val network: OkNetwork) : PlaylistResolver {
        // Matches a path ending in .m3u, optionally followed by a query string, e.g.
        // "a/list.m3u?x=1".
        private val RE_M3U = "\\.m3u(?:\\?.*)?$".toRegex()
        private val RE_PLS = "\\.pls(?:\\?.*)?$".toRegex()
        // MULTILINE lets ^ and $ anchor per line; captures the value after "File1=" style keys,
        // which must contain no whitespace.
        private val RE_PLS_URI = "^File\\d*=(\\S*)$".toRegex(RegexOption.MULTILINE)

        override fun getPlayableUrls(playlistUrl: String): Observable<String> {
            Timber.d("Parsing url $playlistUrl and m3u=${isM3u(playlistUrl)} pls=${isPls(playlistUrl)}")

            return when {
                isM3u(playlistUrl) -> extractM3u(network, playlistUrl)
                isPls(playlistUrl) -> extractPls(network, playlistUrl)
                else -> Observable.just(playlistUrl)
            }
        }

        private fun isM3u(url: String?): Boolean {
            return url != null && RE_M3U.find(url) != null
        }

        private fun isPls(url: String?): Boolean {
            return url != null && RE_PLS.find(url) != null
        }

        private fun extractPls(network: OkNetwork, url: String): Observable<String> {
            return network.getUrl(url).flatMap { response ->
                val body = response.body

                //If we don't get a pls type assume we're bad
                val lines = if (body != null && body.contentType()?.toString()?.contains("pls", true) == true) {
                    try {
                        // use closes the body even when reading throws; an IOException then yields
                        // no urls.
                        body.use { body.charStream().readLines().map { it.trim() } }
                    } catch (e: IOException) {
                        null
                    }
                } else {
                    body?.close()
                    null
                }

                when {
                    lines != null -> {
                        val uris = lines.mapNotNull {
                            val match = RE_PLS_URI.matchEntire(it)
                            if (match != null) match.groupValues[1]
                            else null
                        }
                        Observable.from(uris)
                    }
                    else -> Observable.empty()
                }
            }.distinct()
        }

        private fun extractM3u(network: OkNetwork, url: String): Observable<String> {

            //Store off the reverse index for the directory
            val uriBase = url.subSequence(0, url.lastIndexOf('/'))

            return network.getUrl(url).compose(OkNetwork.AS_READER).flatMap { isr ->

                //Two cases:
                //1. We've reached the final resolution of the maze and have a valid stream uri
                //2. We have another level, so loop into the other streams until we have a stream
                val lines = try {
                    isr.readLines().map { it.trim() }
                } catch (e: IOException) {
                    listOf<String>()
                } finally {
                    isr.closeQuietly()
                }

                val entries = lines
                    .filterNot { it.isEmpty() || it.startsWith('#') }
                    .map {
                        when {
                            // Any entry starting with "http", which includes https, is treated as
                            // absolute; everything else is joined to the base.
                            it.startsWith("http") -> it
                            else -> "$uriBase/$it"
                        }
                    }

                Observable.from(entries)
            }.distinct().publish { obs ->
                //Merge all the respective observables together and resolve the additional streams.  This
                //will mean inline subscribing so we can make this infinitely long
                Observable.merge(
                    obs.filter { !isM3u(it) },
                    obs.filter { isM3u(it) }.flatMap { m3uUri -> extractM3u(network, m3uUri) })
            }.distinct()
                .doOnError { e -> Timber.e(e, "Failed to resolve playlist, returning original url") }
                .onErrorReturn { url }
                .switchIfEmpty(Observable.just(url))
        }
    }
}
