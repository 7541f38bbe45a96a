/*
 * Extension functions that filter articles, categories, subcategories and media, and that resolve
 * URIs or feed-path providers into article streams through a ContentRetriever. Most filters come
 * in a Sequence form, which drops nulls first, and an rx Observable form. Some pairs differ on a
 * missing date: one form keeps the article and the other drops it. Resolution merges per-feed
 * Observables, or pairs each provider with its collected articles in ResolvedContent, and
 * articleFilter chains the display-end and pointer filters.
 */
package com.ixrotor.android.mln.content

import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.ContentStructureElement
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.FeedPathContainer
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.mlndata.content.util.Articles
import com.google.common.collect.ImmutableList
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import rx.Observable
import rx.lang.kotlin.toObservable
import timber.log.Timber

/**
 * Keeps only categories whose type is one of the given values, so calling with no types yields an
 * empty sequence.
 */
fun Sequence<Category?>.filterType(@Category.CategoryType vararg type: Int): Sequence<Category>
= filterNotNull().filter { it.type in type }

fun Sequence<Subcategory?>.filterType(vararg type: SubcategoryType): Sequence<Subcategory>
        = filterNotNull().filter { it.subcategoryType in type }

fun <C : ContentStructureElement> Sequence<C?>.filterId(vararg id: String): Sequence<C>
        = filterNotNull().filter { it.id in id }

fun Sequence<Category>.toSubcategories() = flatMap { it.subcategories.asSequence() }

fun Sequence<Article?>.filterId(articleId: String): Sequence<Article>
        = filterNotNull().filter { it.guid == articleId }

fun Observable<Article>.filterId(articleId: String): Observable<Article>
        = filter { it.guid == articleId }

/**
 * A missing pubEpoch counts as 0, so it is dropped for any epoch of 0 or more but kept for epoch
 * -1.
 */
fun Sequence<Article?>.filterNewerThan(epoch: Long): Sequence<Article>
        = filterNotNull().filter { (it.pubEpoch ?: 0) > epoch }

fun Observable<Article>.filterNewerThan(epoch: Long): Observable<Article>
        = filter { (it.pubEpoch ?: 0) > epoch }

/**
 * endDisplay is parsed on each element as iteration reaches it, so an unparseable string throws
 * then. A null endDisplay is excluded here.
 */
fun Sequence<Article?>.filterDisplayEndingBefore(time: ZonedDateTime): Sequence<Article>
        = filterNotNull().filter { it.endDisplay?.let{ ZonedDateTime.parse(it) }?.isBefore(time) ?: false }

/**
 * Unlike the Sequence form, an article with no endDisplay passes this filter.
 */
fun Observable<Article>.filterDisplayEndingBefore(time: ZonedDateTime): Observable<Article>
        = filter { it.endDisplay?.let{ ZonedDateTime.parse(it) }?.isBefore(time) ?: true }

/**
 * pubEpoch is read as epoch milliseconds and placed in the system default zone before comparing.
 * An article with no pubEpoch is kept.
 */
fun Sequence<Article?>.filterPubEpocBefore(time: ZonedDateTime): Sequence<Article>
        = filterNotNull().filter{ it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.systemDefault()).isBefore(time) } ?: true }

/**
 * Unlike the Sequence form, an article with no pubEpoch is dropped.
 */
fun Observable<Article>.filterPubEpocBefore(time: ZonedDateTime): Observable<Article>
        = filter{ it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.systemDefault()).isBefore(time) } ?: false }

/**
 * Strictly after, so an article published exactly at time is excluded, as is one with no pubEpoch.
 */
fun Sequence<Article?>.filterPubEpochAfter(time: ZonedDateTime): Sequence<Article>
        = filterNotNull().filter{ it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.systemDefault()).isAfter(time) } ?: false }

fun Observable<Article>.filterPubEpochAfter(time: ZonedDateTime): Observable<Article>
        = filter{ it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.systemDefault()).isAfter(time) } ?: false }

/**
 * The type match is left to Article.getMedia, while the Observable form below checks each media
 * item's type itself.
 */
fun Sequence<Article?>.toMediaItems(vararg types: MediaItem.MediaType): Sequence<MediaItem>
        = filterNotNull().flatMap { it.getMedia(*types).asSequence() }

fun Observable<Article>.toMediaItems(vararg types: MediaItem.MediaType): Observable<MediaItem>
        = flatMap { it.media.filter { it.type in types }.toObservable() }

/**
 * An article passes if at least one media item matches. With no types given, nothing passes.
 */
fun Sequence<Article?>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Sequence<Article>
        = filterNotNull().filter { it.media.any { it.type in types } }

fun Observable<Article>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Observable<Article>
        = filter { it.media.any { it.type in types } }

/**
 * The sequence is turned into a list, so getContent is called for every provider before merging.
 * Articles then arrive in whatever order the feeds emit them.
 */
fun Sequence<FeedPathProvider>.mergeContent(retriever: ContentRetriever) =
        Observable.merge(map { retriever.getContent(it) }.toList())

fun Iterable<FeedPathProvider>.mergeContent(retriever: ContentRetriever) =
        Observable.merge(map { retriever.getContent(it) })

// Yields the comparison result, or false when there is nothing to compare against.
fun Article.compareTo(article: Article?): Any = article?.let { Articles.compare(this, it) } ?: false

fun ContentRetriever.resolveCategory(uri: MlnUri) = MlnUris.getCategory(this, uri).asSequence()

fun ContentRetriever.resolveSubcategory(uri: MlnUri) = MlnUris.getSubcategory(this, uri).asSequence()

/**
 * A nav URI maps straight to its article. A jump URI with a weather manager reads the feeds of its
 * subcategory plus those of the subscribed weather channels. Any other URI logs a warning and
 * completes empty.
 */
fun ContentRetriever.resolveContent(
        uri: MlnUri,
        weatherManager: ChannelManager.Mutable<WeatherContentChannel>? = null
): Observable<Article> {
    return when (uri) {
        is MlnNavUri -> MlnUris.getArticle(this, uri)
        is MlnJumpUri -> {
            if (weatherManager != null) {
                // first() takes only the first subcategory and signals an error if the lookup
                // yields none.
                MlnUris.getSubcategory(this, uri).toObservable().first().flatMap { it.run {
                    val weatherSubs = weatherManager.getAllSubscriptions()
                    val paths = ImmutableList.builder<String>()
                    // The subcategory paths come first, then the weather feeds in subscription
                    // order. ImmutableList rejects nulls, so the channelFeed check below is
                    // required.
                    paths.addAll(this.paths)
                    for (it in weatherSubs) {
                        if (it.channel.isPushEnabled
                                && it.channel.channelFeed != null) {

                            paths.add(it.channel.channelFeed)
                        }
                    }

                    // The combined path list keeps the subcategory's pushInfo.
                    getContent(FeedPathContainer(pushInfo, paths.build()))
                } }
            } else {
                MlnUris.getArticle(this, uri)
            }
        }
        else -> {
            Timber.w("ContentRetriever.resolveContent() unable to find content for uri:${uri}")
            Observable.empty()
        }
    }
}

/**
 * Each provider's articles are gathered into one list, so its ResolvedContent is emitted only when
 * that feed completes. Results arrive in completion order.
 */
fun <PROVIDER: FeedPathProvider> Sequence<PROVIDER>.resolveContent(content: ContentRetriever) =
        Observable.merge(
                map { feed -> content.getContent(feed).toList().map { ResolvedContent<PROVIDER>(feed, it) }}
                        .toList())

fun <PROVIDER: FeedPathProvider> PROVIDER.resolveContent(content: ContentRetriever): Observable<ResolvedContent<PROVIDER>> {
    return content.getContent(this).toList().map{ ResolvedContent<PROVIDER>(this, it) }
}

fun Iterable<Category>.toSubcategories() = asSequence().toSubcategories()

/**
 * The display-end filter runs only when a date is given, and pointer articles are removed unless
 * includePointers is true.
 */
fun Observable<Article>.articleFilter(
        displayDate: ZonedDateTime? = null,
        includePointers: Boolean = false): Observable<Article> {
    var filtered = this
    if (displayDate != null) {
        filtered = filtered.filterDisplayEndingBefore(displayDate)
    }
    if (!includePointers) {
        filtered = filtered.filter { !it.isPointer }
    }
    return filtered
}
