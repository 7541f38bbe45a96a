/*
 * Runs a ContentRetriever feed query on the io scheduler, gathers the articles into one list and
 * reports once to the receiver on the main thread. Each Impl keeps at most one live query in
 * subscription, which getContent replaces and cancel drops.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.FeedPathProvider
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Loads the articles of one feed for a stream cell and hands them to a receiver on the main
 * thread; one request at a time, a new one replaces the pending one.
 */
interface FeedInteractor {

    interface Receiver {
        fun onContentRetrieved(articles: List<Article>)

        /** The feed has no articles, or could not be loaded. */
        fun onNoContent()
    }

    fun getContent(provider: FeedPathProvider, receiver: Receiver)

    /** Drops the pending request; its receiver is not called. */
    fun cancel()

    class Impl(private val contentRetriever: ContentRetriever) : FeedInteractor {

        private var subscription: Subscription? = null

        override fun getContent(provider: FeedPathProvider, receiver: Receiver) {
            // Unsubscribing first means a slower earlier request can never reach its receiver
            // after a newer one has started.
            cancel()
            // toList waits for the source to complete, so the receiver hears nothing until every
            // article has arrived; an empty list and any error both end in onNoContent.
            subscription = contentRetriever.getContent(provider)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { articles ->
                        if (articles.isEmpty()) receiver.onNoContent() else receiver.onContentRetrieved(articles)
                    },
                    { receiver.onNoContent() }
                )
        }

        override fun cancel() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
