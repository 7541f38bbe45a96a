package com.obdaro.android.mln

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app's launcher activity (or -Dapp.activity=fully.qualified.Name) under Robolectric,
 * prints what the screen shows and saves a PNG (native graphics) to target/screenshots/.
 * Not part of the normal test run:  mvn test -Dtest=LaunchApp [-Dapp.activity=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("app.activity")?.takeIf { it.isNotBlank() }
            ?: app.packageManager.queryIntentActivities(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
            ).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val root = activity.window.decorView
        println("=== $name (${root.width}x${root.height} px) ===")
        print(ScreenText.dump(root))
        println("=== visible text ===")
        ScreenText.collect(root).forEach { println(it) }

        val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
        val out = File(dir, cls.simpleName + ".png")
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${out.absolutePath} ===")
    }
}
