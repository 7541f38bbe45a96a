package com.obdaro.android.mln

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import com.obdaro.android.mln.application.MobileLocalNews
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer
import com.google.gson.JsonParser
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.time.Duration

/**
 * Runs the app as a device would, under Robolectric: starts the stand-in server and points the app's
 * network setting at it, creates the manifest's content providers, launches activities as the app starts them and keeps a back stack (a screen
 * that finishes uncovers the one below, which resumes), while the main looper and the app's
 * background work run.
 */
class AppDriver(data: Path = SERVED) : AutoCloseable {
    val server = StandInServer(0, data)
    private val stack = ArrayList<ActivityController<out Activity>>()

    init {
        // frames come at the looper clock's pace, so a screen that keeps redrawing (the splash screen held up while loading) doesn't stall the clock
        ShadowChoreographer.setPaused(true)
        System.setProperty(MobileLocalNews.SERVER_PROPERTY, server.baseUrl())
        // a device creates the manifest's content providers as the app starts; Robolectric waits for a first query
        val app = RuntimeEnvironment.getApplication()
        val flags = PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA
        app.packageManager.getPackageInfo(app.packageName, flags).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    val top: Activity? get() = stack.lastOrNull()?.get()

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
        // of a stack of screens started at once, the top one (the most recent, listed first) is shown
        started.firstOrNull()?.let { start(it) }
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.let { below -> if (!below.get().isFinishing) below.start().resume() }
        }
    }

    private fun start(intent: Intent) {
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        stack += Robolectric.buildActivity(type, intent).setup()
    }

    companion object {
        val SERVED: Path = Path.of("stubs/server/data")

        /** A copy of the served data in [dir] whose app settings hold [settings] in place of the served values. */
        fun servedWith(dir: Path, vararg settings: Pair<String, String>): Path {
            Files.walk(SERVED).use { files ->
                files.forEach { Files.copy(it, dir.resolve(SERVED.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) }
            }
            val file = dir.resolve("api.feeds.example/1350/4000/android/settings.json")
            val json = JsonParser.parseString(Files.readString(file)).asJsonObject
            for ((name, value) in settings) {
                json.getAsJsonArray("settings").map { it.asJsonObject }.first { it["name"].asString == name }.addProperty("value", value)
            }
            Files.writeString(file, json.toString())
            return dir
        }
    }

    override fun close() {
        stack.asReversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // the closed screens' last main-thread work runs now: Compose's main-thread dispatcher outlives the test, and a
        // dispatch of it left in the queue, which Robolectric drops, would hold back the next tests' recompositions
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        server.close()
        System.clearProperty(MobileLocalNews.SERVER_PROPERTY)
    }
}
