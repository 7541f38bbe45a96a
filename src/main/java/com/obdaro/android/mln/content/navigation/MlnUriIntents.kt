/*
 * Turns content addresses (MlnUri) and ClickAction screen types into activity Intents. It also
 * builds a back stack of Intents ordered from the bottom up, with home at the root. launchIntents
 * sends such a stack as a single PendingIntent. shareIntent builds a share chooser and records a
 * share event. forScreen attaches a fallback url that ContentFallbackHandler.handleMissingContent
 * can later read from the launched activity's intent.
 */
package com.obdaro.android.mln.content.navigation

import android.app.PendingIntent
import android.app.PendingIntent.CanceledException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.app.activity.TesterLoginActivity
import com.obdaro.android.mln.app.ui.stream.video.activities.VideoStreamActivity
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.features.article.views.activities.ArticleStreamActivity
import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity
import com.obdaro.android.mln.features.gallery.view.activities.ImageViewerActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.ClickAction.ScreenType
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.common.collect.ImmutableList
import timber.log.Timber

object MlnUriIntents {
    @JvmStatic
    fun forRoot(context: Context): Intent {
        return HomeScreenActivity.newIntent(context)
    }

    @JvmStatic
    fun forCategory(context: Context, uri: MlnUri): Intent {
        return ViewCategoryActivity.newIntent(context, uri)
    }

    /**
     * Category and subcategory uris both open ViewCategoryActivity with the uri unchanged. The two
     * functions differ only in which one callers choose.
     */
    @JvmStatic
    fun forSubcategory(context: Context, uri: MlnUri): Intent {
        return ViewCategoryActivity.newIntent(context, uri)
    }

    @JvmStatic
    fun forArticle(context: Context, uri: MlnUri, shouldAutoPlay: Boolean = false): Intent {
        return ArticleStreamActivity.newIntent(context, uri, shouldAutoPlay)
    }

    @JvmStatic
    fun forGallery(context: Context, uri: MlnUri): Intent {
        return GalleryActivity.newIntent(context, uri)
    }

    @JvmStatic
    fun forImageViewer(context: Context, uri: MlnUri): Intent {
        return ImageViewerActivity.newIntent(context, uri)
    }

    @JvmStatic
    fun forVideoViewer(context: Context, uri: MlnUri): Intent {
        return FullscreenVideoViewerActivity.newIntent(context, uri)
    }

    @JvmStatic
    fun forVideoStream(context: Context, uri: MlnUri): Intent {
        return VideoStreamActivity.newIntent(context, uri, false)
    }

    @JvmStatic
    fun forUri(
        context: Context,
        uri: MlnUri?,
        shouldAutoPlay: Boolean = false
    ): Intent {
        // The most specific filter wins, because the checks run in order. A uri with article and
        // category filters opens the article, and one with only subcategory and category filters
        // opens the subcategory. A null uri, or one with no filters, opens home.
        return when {
            uri == null -> forRoot(context)
            uri.articleFilter != null -> forArticle(context, uri, shouldAutoPlay)
            uri.subcategoryFilter != null -> forSubcategory(context, uri)
            uri.categoryFilter != null -> forCategory(context, uri)
            else -> forRoot(context)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun navStack(context: Context, clickAction: ClickAction? = null, uri: MlnUri? = null): List<Intent> {
        // The stack always begins with home, so pressing back from the deepest screen ends there.
        // For example, a uri with category and article filters and no clickAction gives three
        // intents: home, category, article.
        var builder = ImmutableList.Builder<Intent>().add(forRoot(context))
        if (uri != null) {
            // At most one category-level screen is added, and subcategory takes precedence over
            // category.
            if (uri.subcategoryFilter != null) {
                builder.add(forSubcategory(context, uri))
            } else if (uri.categoryFilter != null) {
                builder.add(forCategory(context, uri))
            }
            if (uri.articleFilter != null) {
                // With a clickAction, the top screen comes from its screenType and contentUri
                // rather than from uri, and no fallback url is attached.
                if (clickAction != null) {
                    val screenType = clickAction.screenType
                    val contentUri = clickAction.contentUri
                    builder.add(forScreen(context, screenType, contentUri, null))
                } else {
                    builder.add(forArticle(context, uri, false))
                }
            }
        } else if (BuildConfig.TEST_MODE) {
            // In TEST mode, auto-launch into the tester login
            builder = ImmutableList.builder()
            builder.add(TesterLoginActivity.newIntent(context))
        }
        return builder.build()
    }

    @JvmStatic
    fun launchIntents(context: Context, intents: List<Intent>) {
        launchIntents(context, *intents.toTypedArray())
    }

    @JvmStatic
    fun launchIntents(context: Context, vararg intentList: Intent) {
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // set there along with FLAG_UPDATE_CURRENT. Older versions use a one-shot intent instead.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
        // The request code is getId(0) of the first enum constant, which is 0 for every call. Each
        // launch therefore reuses the same PendingIntent slot.
        val intentPending = PendingIntent.getActivities(
            context,
            NotificationIds.MLN_URI_INTENTS_TASK_STACK.getId(0),
            intentList,
            pendingIntentFlags
        )
        // A cancelled PendingIntent is only logged and the call returns without launching
        // anything.
        try {
            intentPending.send()
        } catch (e: CanceledException) {
            Timber.w(e, "Failed to launch task stack with")
        }
    }

    @JvmStatic
    fun shareIntent(context: Context, shareable: Shareable.Share): Intent {
        return shareIntent(context, shareable, null)
    }

    @JvmStatic
    fun shareIntent(
        context: Context,
        shareable: Shareable.Share,
        imageUri: Uri?
    ): Intent {
        // The share event is recorded as soon as the intent is built, before the user picks a
        // target or even completes the share.
        val session = MLNSession.getExistingInstance(context)

        val link = shareable.link
        val title = shareable.title

        session.recordEvent(session.getEventFactory().createContentShareEvent(link))
        val body = context.getString(
            R.string.share_article_body, link, BuildConfig.APP_NAME
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = if (imageUri == null) "text/plain" else "*/*"
            putExtra(Intent.EXTRA_TEXT, body)
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TITLE, title)
            if (imageUri != null) {
                putExtra(Intent.EXTRA_STREAM, imageUri)
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }
        }

        // The three-argument createChooser with an IntentSender exists only from LOLLIPOP_MR1. It
        // lets the system notify ShareEventReceiver when a target is picked. FLAG_MUTABLE allows
        // the system to fill in details of the chosen target. Older versions track a generic share
        // event immediately instead.
        val chooserIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val callback = PendingIntent.getBroadcast(
                context, 0,
                Intent(context, ShareEventReceiver::class.java),
                PendingIntent.FLAG_MUTABLE
            )
            Intent.createChooser(
                shareIntent,
                context.resources.getString(R.string.share),
                callback.intentSender
            )
        } else {
            TrackEventUseCase().invoke(CustomEventDataMapper.mapShareEvent("share", "share"))

            Intent.createChooser(shareIntent, context.resources.getString(R.string.share))
        }
        return chooserIntent
    }

    @JvmStatic
    fun forScreen(
        context: Context, screenType: ScreenType,
        contentUri: MlnUri, fallbackUrl: String?, shouldAutoPlay: Boolean = false
    ): Intent {
        // This when is an expression, so it must cover every ScreenType. Adding a constant to that
        // enum fails compilation until a branch is added here.
        val intent = when (screenType) {
            ScreenType.IMAGE_VIEWER -> forImageViewer(context, contentUri)
            ScreenType.IMAGE_GALLERY -> forGallery(context, contentUri)
            ScreenType.VIDEO_VIEWER -> forVideoViewer(context, contentUri)
            ScreenType.VIDEO_GALLERY -> forVideoStream(context, contentUri)
            ScreenType.ARTICLE_VIEWER -> forArticle(context, contentUri, shouldAutoPlay)
            ScreenType.SUBCATEGORY_VIEWER -> forSubcategory(context, contentUri)
        }
        // The fallback extra is stored even when fallbackUrl is null. In that case
        // handleMissingContent simply finishes the activity without opening a browser tab.
        return ContentFallbackHandler.addFallback(intent, fallbackUrl)
    }
}
