/*
 * Sets up Sentry crash reporting. configureSentry initialises the client, puts app and device tags
 * on the context and the stored client, installs a crash handler on the given thread once, and
 * plants SenTree so that log calls become breadcrumbs. On an uncaught exception the handler builds
 * a FATAL event. Its transaction name, fingerprints and exception chain come from the throwable
 * and from stack frames in com.obdaro or com.ixrotor classes. Once loading is complete it adds
 * weather and push extras. It then sends the event and passes the throwable on to the previous
 * handler. isValidVersion separately compares four-part version strings.
 */
package com.obdaro.android.mln.session.sentry

import android.content.Context
import android.os.Build
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.debug.DebugUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.google.common.base.Predicate
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.Breadcrumb
import io.sentry.event.Event
import io.sentry.event.EventBuilder
import io.sentry.event.User
import io.sentry.event.interfaces.ExceptionInterface
import io.sentry.event.interfaces.SentryException
import java.util.ArrayDeque
import java.util.regex.Pattern
import kotlin.math.min
import rx.exceptions.CompositeException
import timber.log.Timber

/**
 * Has no instance state; everything lives in the companion object and the nested handler.
 */
class SentryManager {

    /**
     * Wraps whatever handler the thread had before, which may be null, so the earlier crash
     * behaviour still runs after the event is captured.
     */
    private class IxrotorCrashHandler internal constructor(val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        @Suppress("CheckResult")
        override fun uncaughtException(mThread: Thread, throwable: Throwable) {


            val builder = EventBuilder()

            builder.withLevel(Event.Level.FATAL)
            setThrowableData(builder, throwable)

            // Crashes before MobileLocalNews reports loading complete get no weather or push
            // extras.
            if (MobileLocalNews.isLoadingComplete()) {
                val weatherModule = MobileLocalNews.getWeatherModule()
                val pushModule = MobileLocalNews.getPushModule()
                setChannelExtras(builder, weatherModule, pushModule)
            }

            // This is the client configured in configureSentry, so it carries the release, dist,
            // environment and tags set there.
            val defaultClient = Sentry.getStoredClient()

            //copy over some information from the default client to the event
            defaultClient.runBuilderHelpers(builder)
            // Release is the full VERSION_NAME and environment is its first three parts, as set in
            // configureSentry.
            builder.withRelease(defaultClient.getRelease())
            builder.withEnvironment(defaultClient.getEnvironment())

            // The event is captured before delegating, because the default handler may end the
            // process.
            Sentry.capture(builder.build())

            //call through to the default handler
            defaultHandler?.uncaughtException(mThread, throwable)
        }
    }

    companion object {
        /**
         * Set on the first configureSentry call so the crash handler is installed only once, even
         * if configuration runs again.
         */
        private var threadId: Long? = null
        /**
         * Used with matches(), so the whole class name must fit; names such as
         * com.obdaro.android.mln.Foo or com.ixrotor.Bar qualify.
         */
        private val DOAPP_REGEX = Pattern.compile("com.obdaro.*")
        private val NCS_REGEX = Pattern.compile("com.ixrotor.*")
        private val versionRegex = "[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+".toRegex()

        @JvmStatic
        fun isValidVersion(minVersion: String?, appVersion: String?): Boolean {
            return when {
                minVersion == null -> true
                appVersion == null -> false
                else -> {
                    val minVer = versionRegex.find(minVersion)?.value
                    val appVer = versionRegex.find(appVersion)?.value
                    when {
                        minVer == null -> false
                        appVer == null -> false
                        compareVersions(appVer, minVer) >= 0 -> true
                        else -> false
                    }
                }
            }
        }

        /**
         * Parts are compared as BigInteger so long numbers cannot overflow, and "10" ranks above
         * "9". The first unequal part decides; if all parts are equal the result is 0. zip stops
         * at the shorter list.
         */
        private fun compareVersions(a: String, b: String): Int {
            val aParts = a.split(".").map { it.toBigInteger() }
            val bParts = b.split(".").map { it.toBigInteger() }
            return aParts.zip(bParts).map { (x, y) -> x.compareTo(y) }.firstOrNull { it != 0 } ?: 0
        }

        @JvmStatic
        fun configureSentry(context: Context, dsn: String, thread: Thread) {
            // Uses the Android client factory so the client can read device and app context.
            Sentry.init(dsn, AndroidSentryClientFactory(context))

            val releaseVersion = BuildConfig.VERSION_NAME
            val versionParts = releaseVersion.split(".")
            val release = versionParts.subList(0, min(3, versionParts.size)).joinToString(".")
            // Made mutable so DebugAppId can be added below.
            val tags = mapOf(
                    "AppId" to BuildConfig.SERVICE_ID,
                    "AppName" to BuildConfig.APPLICATION_NAME,
                    "BuildDate" to BuildConfig.BUILD_DATE,
                    "BuildNumber" to BuildConfig.VERSION_CODE.toString(),
                    "DeviceBrand" to Build.BRAND,
                    "DeviceType" to Build.DISPLAY,
                    "AndroidApi" to Build.VERSION.SDK_INT.toString(),
                    "MajorRelease" to release
            ).toMutableMap()
            MobileLocalNews.getAppId().also {
                // DebugAppId appears only when the runtime app id differs from the built
                // SERVICE_ID.
                if (BuildConfig.SERVICE_ID != it) {
                    tags["DebugAppId"] = it
                }
            }
            //
            // add our tags to all events.
            //
            val context = Sentry.getContext()
            // Clearing first means a repeated configure call leaves no stale tags on the context.
            context.clearTags()
            tags.forEach { context.addTag(it.key, it.value) }
            // Replaces any existing user with one whose fields are all null.
            context.user = User(null, null, null, null)

            //
            // record release, dist and environment on the default client
            //
            val defaultClient = Sentry.getStoredClient()
            defaultClient.setRelease(releaseVersion)
            // Dist is always "1", and environment is the shortened release, not a build flavour.
            defaultClient.setDist("1")
            defaultClient.setEnvironment(release)
            defaultClient.setTags(tags)

            // Only the first thread passed in gets the crash handler; later calls with other
            // threads only refresh tags and client settings.
            if (threadId == null) {
                threadId = thread.id
                // The previous handler is read before replacement so that IxrotorCrashHandler can
                // chain to it.
                val defaultExceptionHandler = thread.uncaughtExceptionHandler
                thread.uncaughtExceptionHandler = IxrotorCrashHandler(defaultExceptionHandler)
            }

            //This is how we log breadcrumbs to Sentry
            Timber.plant(SenTree())


        }

        @JvmStatic
        fun addBreadcrumb(crumble: Breadcrumb) {
            // Receives every breadcrumb that SenTree builds and records it on the current Sentry
            // context.
            val sentry = Sentry.getContext()
            sentry.recordBreadcrumb(crumble)
        }


        @JvmStatic
        private fun setChannelExtras(eventBuilder: EventBuilder, wxModule: WeatherModule, pushModule: PushModule) {


            val weatherState = wxModule.state as CurrentWeatherState
            // A resolved location channel takes precedence over the default channel.
            val selectedChannel =
                    if (weatherState.resolvedLocationChannel.isPresent) {
                        weatherState.resolvedLocationChannel.get() as WeatherContentChannel
                    } else {
                        weatherState.defaultChannel
                    }
            // A user-activated id takes precedence, so SelectedChannelId can differ from the id in
            // DetectedChannel.
            val selectedChannelId =
                    if (weatherState.userActivatedChannelId.isPresent) {
                        weatherState.userActivatedChannelId.get()
                    } else {
                        selectedChannel.id
                    }

            val pushManager = pushModule.pushManager
            eventBuilder.withExtra("PushEnabled", pushManager.isPushEnabled)

            val weatherSubscriptions = pushManager.weatherManager.getAllSubscriptions()
            // Produces one line per weather subscription, subscribed or not, e.g. "Name (id)
            // channelPush:true, userPush:false".
            val detectedStringList = weatherSubscriptions
                    .map { sub ->
                        val channel = sub.channel as WeatherContentChannel
                        val subscribed = sub.isSubscribed
                        val isPushAllowed = channel.isPushEnabled
                        "${channel.name} (${channel.id}) channelPush:$isPushAllowed, userPush:${subscribed}"
                    }

            eventBuilder.withExtra("DetectedChannel", "${selectedChannel.name} (${selectedChannel.id}) channelPush:${selectedChannel.isPushEnabled}")
            eventBuilder.withExtra("SelectedChannelId", selectedChannelId)
            // When the list is empty the extra is left out entirely rather than set to an empty
            // list.
            if (detectedStringList.isNotEmpty()) {
                eventBuilder.withExtra("WeatherChannels", detectedStringList)
            }

            val topicSubscriptions = pushManager.topicManager.getAllSubscriptions()
            // Keeps only subscribed topics, so every line reads userPush:true.
            val selectedTopicStringList = topicSubscriptions
                    .mapNotNull { sub ->
                        val channel = sub.channel as TopicChannel
                        val subscribed = sub.isSubscribed
                        if (subscribed) {
                            "${channel.name} (${channel.id}) userPush:${subscribed}"
                        } else
                            null
                    }
            if (selectedTopicStringList.isNotEmpty())
                eventBuilder.withExtra("TopicChannels", selectedTopicStringList)

        }

        @JvmStatic
        private fun setThrowableData(eventBuilder: EventBuilder, throwable: Throwable) {
            //value for what to search for in the logentry field
            eventBuilder.withMessage(throwable.message)

            getTransactionName(throwable)
                    ?.let { eventBuilder.withTransaction(it) }

            //turn the stack trace into something that makes sense to sentry.
            val exceptions = SentryException.extractExceptionQueue(throwable)
            val exceptionInterface = ArrayDeque<SentryException>()
            exceptionInterface.addAll(exceptions.reversed())
            eventBuilder.withSentryInterface(ExceptionInterface(exceptionInterface))
            getFingerprints(throwable)
                    ?.let { eventBuilder.withFingerprint(it) }
            // Heap details are attached only for OutOfMemoryError, and only when DebugUtils
            // returns a value.
            if (throwable is OutOfMemoryError) {
                DebugUtils.getHeapDebugInfo()?.let {
                    eventBuilder.withExtra("Heap Info", it)
                }
            }


        }


        // for a composite exception the first culprit of the last exception that has one wins
        @JvmStatic
        private fun getTransactionName(throwable: Throwable): String? {
            // The first culprit is the topmost matching frame of the outermost throwable, because
            // getCulprits scans frames top-down before moving to causes. Returns null when no
            // frame matches, and then no transaction is set.
            var culprit: String? = null
            if (throwable is CompositeException) {
                throwable.exceptions.forEach { exception ->
                    val culprits = getCulprits(exception)
                    if (culprits.isNotEmpty()) {
                        culprit = culprits[0]
                    }
                }
            } else {
                val culprits = getCulprits(throwable)
                if (culprits.isNotEmpty()) {
                    culprit = culprits[0]
                }
            }
            return culprit
        }

        @JvmStatic
        private fun getCulprits(throwable: Throwable): List<String> {
            // Walks the throwable and then each cause in turn, listing matching frames in stack
            // order. Duplicates across causes are kept. Each entry looks like "com.obdaro.X.run
            // (X.kt:42)".
            val culprits = mutableListOf<String>()

            val exceptionPredicate = Predicate<String> {
                !it.isNullOrBlank() && (DOAPP_REGEX.matcher(it).matches() || NCS_REGEX.matcher(it).matches())
            }
            var cause: Throwable? = throwable
            while (cause != null) {
                cause.stackTrace
                        .filter { exceptionPredicate.apply(it.className) }
                        .forEach {
                            val newCulprit = "${it.className}.${it.methodName} (${it.fileName}:${it.lineNumber})"
                            culprits.add(newCulprit)
                        }
                cause = cause.cause
            }
            return culprits
        }

        @JvmStatic
        private fun getFingerprints(throwable: Throwable): List<String>? {
            // Gives one fingerprint per culprit, e.g. "IllegalStateException from com.obdaro.X.run
            // (X.kt:42)". For a composite, each inner exception uses its own class name.
            val fps = mutableListOf<String>()
            if (throwable is CompositeException) {
                throwable.exceptions.forEach { exception ->
                    getCulprits(exception)
                            .map { culprit ->
                                "${exception::class.java.simpleName} from $culprit"
                            }
                            .also {
                                fps.addAll(it)
                            }
                }
            } else {
                getCulprits(throwable)
                        .map { culprit ->
                            "${throwable::class.java.simpleName} from $culprit"
                        }
                        .also {
                            fps.addAll(it)
                        }
            }
            // Falls back to the throwable's top frame, without a line number, e.g.
            // "NullPointerException : java.lang.String.length (String.java)".
            if (fps.isEmpty()) {
                throwable.stackTrace.getOrNull(0)?.let {
                    "${throwable::class.java.simpleName} : ${it.className}.${it.methodName} (${it.fileName})"
                }?.let(fps::add)
            }
            // Returns null when there is no stack frame at all, so withFingerprint is skipped.
            return fps.takeIf { it.isNotEmpty() }

        }
    }

}
