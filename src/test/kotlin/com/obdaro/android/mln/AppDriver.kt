package com.obdaro.android.mln

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.IBinder
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import androidx.compose.runtime.snapshots.Snapshot
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessagingService
import androidx.compose.ui.platform.AndroidUiDispatcher
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import standin.GooglePlayServices
import org.robolectric.util.ReflectionHelpers
import standin.StandInServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.time.Duration
import kotlin.concurrent.thread
import kotlin.coroutines.ContinuationInterceptor

/**
 * Runs the app as a device would, under Robolectric: starts the stand-in server and points the app's
 * network setting at it, gives the device Play services,
 * creates the manifest's content providers, launches activities as the app starts them and keeps a back stack (a screen
 * that finishes uncovers the one below, which resumes), while the main looper and the app's
 * background work run.
 */
class AppDriver(data: Path = SERVED) : AutoCloseable {
    val server = StandInServer(0, data)
    val playServices: GooglePlayServices = GooglePlayServices.install(RuntimeEnvironment.getApplication())
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val services = LinkedHashMap<ComponentName, ServiceController<out Service>>()
    private var startId = 0
    private val binders = HashMap<ComponentName, IBinder?>()
    private val connected = HashSet<ServiceConnection>()
    // the request code each started screen was started with (-1 without a result wanted)
    private val requestCodes = HashMap<Intent.FilterComparison, Int>()

    init {
        // frames come at the looper clock's pace, so a screen that keeps redrawing (the splash screen held up while loading) doesn't stall the clock
        ShadowChoreographer.setPaused(true)
        // Compose's UI dispatcher is made once per process; a test that ends with a frame or task scheduled leaves it
        // waiting for a callback that Robolectric dropped with the looper's queue, so each test lets it schedule again
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        ReflectionHelpers.setField(ui, "scheduledFrameDispatch", false)
        ReflectionHelpers.setField(ui, "scheduledTrampolineDispatch", false)
        System.setProperty(MobileLocalNews.SERVER_PROPERTY, server.baseUrl())
        ShadowServiceBindings.bindings.clear()
        // a device creates the manifest's content providers as the app starts; Robolectric waits for a first query
        val app = RuntimeEnvironment.getApplication()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // a device's H.264 decoder; Robolectric's codec hands each frame's bytes on as its output
        val avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
            .map { p -> CodecProfileLevel().apply { profile = p; level = CodecProfileLevel.AVCLevel51 } }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(DECODER).setCapabilities(
            CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setProfileLevels(levels.toTypedArray())
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder(DECODER, ShadowMediaCodec.CodecConfig(100_000, 100_000) { input, output -> output.put(input) })
        // a device's package manager gives the app's own icon (Robolectric's, the platform's default one)
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, app.applicationInfo.loadIcon(app.packageManager))
    }

    val top: Activity? get() = stack.lastOrNull()?.get()

    /** The app's services that run (started and not yet stopped). */
    val runningServices: List<Service> get() = services.values.map { it.get() }
    /** The user of an earlier start, who went through onboarding (push, topics, weather location, privacy welcome). */
    fun returningUser(): AppDriver = apply {
        val prefs = MobileLocalNews.getSharedPreferences(RuntimeEnvironment.getApplication())
        Persistence.setHasShownCcpa(prefs, true)
        Persistence.setUserHasOnboarded(prefs, true)
        Persistence.setUserHasOnboardedWithChannels(prefs, true)
        Persistence.setUserPromptedForWeather(prefs, true)
    }
    /** The intents the app started that leave it (a browser, the mail app, the system's settings), oldest first. */
    val leaving = ArrayList<Intent>()

    /** Starts the launcher activity, as the home screen's icon does. */
    fun launch(): AppDriver = apply {
        val app = RuntimeEnvironment.getApplication()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /**
     * Runs the app until a screen of [type] is in the back stack (the top one, or one that a popup
     * covers) and [done] holds for it; fails after [timeoutMs].
     */
    fun <T : Activity> runUntil(type: Class<T>, timeoutMs: Long = 30_000, done: (T) -> Boolean = { true }): T {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            step()
            val found = stack.asReversed().map { it.get() }.firstOrNull { type.isInstance(it) && !it.isFinishing }
            if (found != null && done(type.cast(found)!!)) return type.cast(found)!!
            Thread.sleep(20)
        }
        throw AssertionError("${type.simpleName} not reached; the top screen is ${top?.javaClass?.simpleName}")
    }

    /** One turn: the main looper's work for the next frame, then the screens the app started or finished. */
    fun step() {
        // Compose sends state changes to recomposition from a loop that stays bound to the first test's main
        // looper (it is started once per process); this does its work for every later test
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        top?.let { a -> generateSequence { shadowOf(a).nextStartedActivityForResult }.forEach { requestCodes[Intent.FilterComparison(it.intent)] = it.requestCode } }
        // of a stack of screens started at once, the top one (the most recent, listed first) is shown
        started.firstOrNull()?.let { start(it) }
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            val done = stack.removeAt(stack.size - 1).pause().stop().destroy().get()
            stack.lastOrNull()?.let { below ->
                if (below.get().isFinishing) return@let
                below.start()
                // a screen started for a result hands its result to the one that started it
                if ((requestCodes.remove(Intent.FilterComparison(done.intent)) ?: -1) >= 0) {
                    shadowOf(below.get()).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
                }
                below.resume()
            }
        }
        runServices()
    }

    /**
     * The app's services as a device runs them: a started service is created once and handed each start,
     * and destroyed once stopped (stopService, stopSelf); a binding (kept by [ShadowServiceBindings]) reaches
     * its service's binder while the service runs and is told when it stops, and the last one to go unbinds it.
     */
    private fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        for (intent in generateSequence { app.nextStartedService }.toList()) {
            // another app's service (Play services, bound by the push library) is the stand-in's
            val component = intent.component?.takeIf { it.packageName == RuntimeEnvironment.getApplication().packageName } ?: continue
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(component) { Robolectric.buildService(Class.forName(component.className) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, ++startId)
        }
        val stopped = generateSequence { app.nextStoppedService }.map { it.component }.toSet()
        services.entries.removeAll { (component, service) ->
            (component in stopped || shadowOf(service.get()).isStoppedBySelf).also { if (it) service.destroy() }
        }
        val bindings = ShadowServiceBindings.bindings
        connected.retainAll(bindings.keys)
        binders.keys.filter { it !in services || it !in bindings.values }.forEach { component ->
            binders.remove(component)
            services[component]?.get()?.onUnbind(Intent().setComponent(component))
        }
        for ((connection, component) in bindings.toList()) {
            val service = services[component]?.get()
            if (service != null && connected.add(connection)) {
                connection.onServiceConnected(component, binders.getOrPut(component) { service.onBind(Intent().setComponent(component)) })
            } else if (service == null && connected.remove(connection)) {
                connection.onServiceDisconnected(component)
            }
        }
    }

    /** Turns the device to [orientation] ("land" or "port"); the top screen sees the change as one it handles itself. */
    fun rotate(orientation: String) {
        RuntimeEnvironment.setQualifiers("+$orientation")
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(if (orientation == "land") Surface.ROTATION_90 else Surface.ROTATION_0)
        stack.last().configurationChange()
        step()
    }

    /** The top screen made again from its saved state, as after a change that it doesn't handle itself, such as night mode. */
    fun recreate() {
        val old = stack.removeAt(stack.size - 1)
        val state = Bundle()
        old.pause().stop().saveInstanceState(state).destroy()
        stack += Robolectric.buildActivity(old.get().javaClass, old.intent).setup(state)
        step()
    }

    /** A finger drag over most of [list]'s height, up (to later items) or down, then the app's answer to it. */
    fun swipe(list: RecyclerView, up: Boolean) {
        val start = SystemClock.uptimeMillis()
        val (from, to) = if (up) 0.9f to 0.1f else 0.1f to 0.9f
        fun touch(action: Int, step: Int) = MotionEvent.obtain(start, start + step * 20L, action, list.width / 2f, list.height * (from + (to - from) * step / 10), 0).also {
            list.dispatchTouchEvent(it)
            it.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        repeat(50) { step() }
    }

    /**
     * A finger's tap (down, then up) sent to [view]'s window at the middle of the view, then the app's answer to it.
     * The finger comes after a moment, on the window as drawn (a device's frames end a scroll under way, such as a
     * pager's turn to a page; here nothing else draws).
     */
    fun tap(view: View) {
        repeat(50) { step() }
        view.rootView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0).also {
            view.rootView.dispatchTouchEvent(it)
            it.recycle()
        }
        repeat(50) { step() }
    }

    /**
     * Delivers a data message to the app's messaging service (the one the manifest registers for
     * FCM's messaging event) as Play services does when FCM sends one: off the main thread.
     */
    fun deliverPush(vararg data: Pair<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "${System.nanoTime()}")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(app.packageManager.queryIntentServices(event, 0).first().serviceInfo.name) as Class<FirebaseMessagingService>
        val service = Robolectric.buildService(type, event).create()
        thread { service.get().handleIntent(intent) }.join()
        service.destroy()
    }

    private fun start(intent: Intent) {
        if (intent.component == null) {
            leaving += intent
            return
        }
        // a new task in place of the app's screens: they all go
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.asReversed().forEach { if (!it.get().isFinishing) it.get().finish() }
        }
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    companion object {
        val SERVED: Path = Path.of("stubs/server/data")
        private const val DECODER = "device.avc.decoder"

        /**
         * A copy of the served data in [dir] whose app settings hold [settings] in place of the served values, or beside
         * them (a setting the sample station leaves unset); on a copy already made (served by a running driver), the
         * served data again with these settings, e.g. ones that name the running server.
         */
        fun servedWith(dir: Path, vararg settings: Pair<String, String>): Path {
            Files.walk(SERVED).use { files ->
                files.forEach { val to = dir.resolve(SERVED.relativize(it).toString()); if (!Files.isDirectory(to)) Files.copy(it, to, StandardCopyOption.REPLACE_EXISTING) }
            }
            val file = dir.resolve("api.feeds.example/1350/4000/android/settings.json")
            val json = JsonParser.parseString(Files.readString(file)).asJsonObject
            val all = json.getAsJsonArray("settings")
            for ((name, value) in settings) {
                (all.map { it.asJsonObject }.firstOrNull { it["name"].asString == name } ?: JsonObject().also { it.addProperty("name", name); all.add(it) })
                    .addProperty("value", value)
            }
            Files.writeString(file, json.toString())
            return dir
        }
    }

    override fun close() {
        stack.asReversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        services.values.forEach { it.destroy() }
        // the closed screens' last main-thread work runs now: Compose's main-thread dispatcher outlives the test, and a
        // dispatch of it left in the queue, which Robolectric drops, would hold back the next tests' recompositions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        server.close()
        System.clearProperty(MobileLocalNews.SERVER_PROPERTY)
    }
}
