/*
 * Opens galleries by starting an intent from home, then checks the listed images, the image viewer
 * a cell opens, and the order of galleries. gallery() runs to a home that shows "News" and starts
 * the intent that open builds. It then waits for an activity of the given type whose whole view
 * tree lists the text. Assertion failures gain a dump of the top screen.
 */
package com.obdaro.android.mln

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity
import com.obdaro.android.mln.features.gallery.view.activities.ImageViewerActivity
import com.obdaro.android.mln.features.homescreen.views.activities.HomeScreenActivity
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Photo galleries from the program's start against the stand-in server: the gallery stream and the image viewer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1800dp")
class GalleryTest {
    /** From the launcher to home, then to the screen [open] starts from home, run until it lists [text]. */
    private fun <T : Activity> gallery(type: Class<T>, text: String, open: (HomeScreenActivity) -> Intent, check: (AppDriver, T) -> Unit) {
        AppDriver().use { app ->
            app.returningUser()
            val home = app.launch().runUntil(HomeScreenActivity::class.java) { "News" in ScreenText.collect(it.window.decorView) }
            home.startActivity(open(home))
            // runUntil takes the class, so check receives the screen typed as T.
            val screen = app.runUntil(type) { text in ScreenText.collect(it.window.decorView) }
            try {
                check(app, screen)
            } catch (e: AssertionError) {
                throw AssertionError(e.message + "\n" + ScreenText.dump(app.top!!.window.decorView), e)
            }
        }
    }

    @Test
    fun aGalleryShowsItsImagesAndACellOpensTheViewerOnThatImageWithItsCaptionAndShare() = gallery(ViewCategoryActivity::class.java,
        "Photos: Opening day at the county fair (2 of 4)", { MlnUriIntents.forSubcategory(it, MlnNavUri("400", "401")) }) { app, screen ->
        val list = screen.window.decorView.all().filterIsInstance<RecyclerView>().first { "4 photos" in ScreenText.collect(it) }
        // Only texts ending " of 4)" are kept; the first three must be captions 1 to 3 in order.
        assertEquals((1..3).map { "Photos: Opening day at the county fair ($it of 4)" }, ScreenText.collect(list).filter { it.endsWith(" of 4)") }.take(3))
        // The cell is the direct child of the list whose text includes the second caption.
        val cell = list.children.first { "Photos: Opening day at the county fair (2 of 4)" in ScreenText.collect(it) }
        assertTrue(cell.findViewById<View>(R.id.image).performClick())
        // Waits until the viewer's image view has a drawable set.
        val viewer = app.runUntil(ImageViewerActivity::class.java) { (it.findViewById<ImageView>(R.id.image).drawable) != null }
        // The ImageData extra, found by its type whatever its key.
        val image = viewer.intent.extras!!.keySet().map { viewer.intent.extras!!.get(it) }.filterIsInstance<ImageViewerActivity.ImageData>().single()
        assertEquals("https://media.valley5.example/images/gallery-fair-2.png", image.imageUrl)
        // The viewer's full text, exactly: the caption, then the source line, nothing else.
        assertEquals(listOf("Photos: Opening day at the county fair (2 of 4)", "Valley 5 News (sample)"), ScreenText.collect(viewer.window.decorView))
        assertTrue(viewer.findViewById<View>(R.id.share).performClick())
        // Share records a chooser start; nothing runs it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.action)
    }

    @Test
    fun theGalleryIntentShowsTheNamedGalleryFirst() = gallery(GalleryActivity::class.java,
        "Photos: Viewers' snow day pictures (1 of 3)", { MlnUriIntents.forGallery(it, MlnNavUri("400", "401", "v5-401-snow")) }) { _, screen ->
        val texts = ScreenText.collect(screen.window.decorView)
        // Compares positions in the collected text, so the snow gallery's title must come before
        // the fair's.
        assertTrue(texts.indexOf("Photos: Viewers' snow day pictures") < texts.indexOf("Photos: Opening day at the county fair"))
    }

    /**
     * Depth-first, each parent before its children.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.children?.flatMap { it.all() }?.toList() ?: emptyList())
}
