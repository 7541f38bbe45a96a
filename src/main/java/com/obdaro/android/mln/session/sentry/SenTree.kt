/*
 * Timber tree that turns each log call above DEBUG into a Sentry breadcrumb holding the message
 * and the current time, and passes it to SentryManager.addBreadcrumb.
 */
package com.obdaro.android.mln.session.sentry

import android.util.Log
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder
import java.util.Date
import timber.log.Timber

class SenTree : Timber.Tree() {
    /**
     * VERBOSE is folded into DEBUG, and any priority not listed, such as ASSERT (7), falls to
     * INFO.
     */
    private fun getSentryLevelForLogLevel(logLevel: Int): Breadcrumb.Level {
        return when (logLevel) {
            Log.DEBUG -> Breadcrumb.Level.DEBUG
            Log.VERBOSE -> Breadcrumb.Level.DEBUG
            Log.INFO -> Breadcrumb.Level.INFO
            Log.WARN -> Breadcrumb.Level.WARNING
            Log.ERROR -> Breadcrumb.Level.ERROR
            else -> Breadcrumb.Level.INFO
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // With VERBOSE=2 and DEBUG=3, only INFO, WARN, ERROR and ASSERT pass; the tag and
        // throwable are dropped.
        if (priority > Log.DEBUG) {
            val bldr = BreadcrumbBuilder()
            val breadcrumb = bldr
                    .setLevel(getSentryLevelForLogLevel(priority))
                    .setMessage(message)
                    .setTimestamp(Date())
                    .build()
            SentryManager.addBreadcrumb(breadcrumb)
        }
    }


}
