/*
 * Launches the app once under Robolectric and records what it shows. With no activity named,
 * AppDriver starts the launcher and runs until the expected first activity is on top. With a name,
 * that activity is built and set up directly. The main looper is then idled, the decor view's tree
 * and visible text are printed, and the view is drawn into a PNG. The driver stays open until the
 * very end, so whatever it serves is still available while the screen is dumped and drawn.
 */
package com.obdaro.android.mln

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.obdaro.android.mln.app.activity.TesterLoginActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app from its launcher against the stand-in server (or -Dapp.activity=fully.qualified.Name
 * alone) under Robolectric, lets loading finish, prints what the home screen shows and saves a PNG (native graphics) to target/screenshots/.
 * Not part of the normal test run:  mvn test -Dtest=LaunchApp [-Dapp.activity=...]; the tester build: mvn test -Ptester -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        // A blank property counts as unset, so -Dapp.activity= with no value still takes the
        // launcher path.
        val name = System.getProperty("app.activity")?.takeIf { it.isNotBlank() }
        val driver = AppDriver()
        val activity: Activity = if (name == null) {
            // the launcher, against the stand-in server, until loading has opened the home screen (the tester build: the tester login)
            val first = if (BuildConfig.TEST_MODE) TesterLoginActivity::class.java else HomeScreenActivity::class.java
            driver.launch().runUntil(first)
            // Fifty steps with 20 ms sleeps, about one second of wall time, let loading go on
            // after the first activity appears. The second runUntil then supplies the activity
            // that is dumped below.
            repeat(50) { driver.step(); Thread.sleep(20) }
            driver.runUntil(first)
        } else {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(name) as Class<out Activity>).setup().get()
        }
        // Idling one second of main-looper time runs the messages and animations still posted, so
        // the views are laid out before their size and text are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val cls = activity.javaClass

        val root = activity.window.decorView
        println("=== ${cls.name} (${root.width}x${root.height} px) ===")
        print(ScreenText.dump(root))
        println("=== visible text ===")
        ScreenText.collect(root).forEach { println(it) }

        // The screenshot.dir property overrides the folder, and mkdirs creates it when it is
        // missing. The file is named after the activity's simple class name, so a later run of the
        // same activity overwrites it.
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
        val out = File(dir, cls.simpleName + ".png")
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if the width
        // or height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${out.absolutePath} ===")
        driver.close()
    }
}
