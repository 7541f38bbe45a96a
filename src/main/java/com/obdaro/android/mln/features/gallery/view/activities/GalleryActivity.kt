/*
 * Shows a dark-themed photo gallery screen for a category link passed in the launch intent.
 * onCreate builds the toolbar, then resolves a subcategory by matching the link's filters against
 * the retrieved categories. On a match it places a GalleryStreamFragment and sets up ad targeting,
 * otherwise it finishes. The share menu item's visibility and action are both handed to that
 * fragment, and newIntent writes the extras onCreate reads.
 */
package com.obdaro.android.mln.features.gallery.view.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.features.gallery.view.fragments.GalleryStreamFragment
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.jvm.JvmStatic

class GalleryActivity : AudioEnabledActivity() {
    /**
     * Set only in onCreate when both the category and subcategory filters match; staying null
     * makes the activity finish.
     */
    private var subcategory: Subcategory? = null

    /**
     * Looked up again on each access, so it is null until the replace transaction has run or if
     * the container holds another fragment type.
     */
    private val galleryFragment: GalleryStreamFragment?
        get() = supportFragmentManager.findFragmentById(R.id.gallery_stream_fragment) as? GalleryStreamFragment


    override fun getAudioFrameId(): Int? {
        return R.id.audio_dash_frame
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val shareMenuItem = menu.findItem(R.id.share)
        shareMenuItem?.let {
            // The share item stays hidden when no gallery fragment is present.
            val visible = galleryFragment?.showShare() ?: false
            shareMenuItem.isVisible = visible
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
            }
            R.id.share -> {
                galleryFragment?.launchShareNavigation()
            }
        }
        // Both handled cases fall through here, so the result is always whatever the base class
        // returns.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skips all view and fragment setup when the base class has already marked this activity
        // as finishing or expiring.
        if (isFinishing || isExpiring) {
            return
        }

        setContentView(R.layout.activity_gallery)
        // The toolbar lives in a stub, so R.id.toolbar can only be found after inflate().
        findViewById<ViewStub>(R.id.toolbar_stub).inflate()
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        val titleView = toolbar.findViewById<View>(R.id._title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id " + toolbar.resources.getResourceEntryName(R.id._title) + " and type TextView")
        // Blanks the built-in title so only the custom title view shows text.
        toolbar.title = ""
        titleView.text = getString(R.string.photo_category_title)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        AppThemeTinter.colorizeStatusBar(ContextCompat.getColor(this, R.color.blackBackgroundColor), false, false, this)
        AppThemeTinter.colorizeToolbar(toolbar, null, Color.WHITE, Color.WHITE, this)
        isDarkMode = true


        val mlnUri = intent.extras?.getSerializable(EXTRA_TARGET_URI) as? MlnUri
        // A missing flag defaults to true, the same default newIntent uses.
        val isSubcat = intent.extras?.getBoolean(EXTRA_FOR_SUBCAT) ?: true
        if (mlnUri?.categoryFilter != null) {
            // The first category whose filter returns true is used; a link with no subcategory
            // filter, or no matching entry, leaves subcategory null.
            val category = MobileLocalNews.getContentRetriever().categories.firstOrNull { category: Category -> mlnUri.categoryFilter?.call(category) == true }
            if (category != null && mlnUri.subcategoryFilter != null) {
                subcategory = category.subcategories
                        .firstOrNull { subcategory: Subcategory -> mlnUri.subcategoryFilter?.call(subcategory) == true }
            }
        }
        subcategory?.let {
            // mlnUri!! holds here because subcategory can only be set after mlnUri was found with
            // a category filter.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.gallery_stream_fragment, GalleryStreamFragment.newInstance(mlnUri!!, isSubcat))
                    .commit()
            configureAdRequest(ContextId.CATEGORY, AdTargeting.fromSubcategory(it, MobileLocalNews.getDetectedLocation()))
        } ?: finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_gallery_menu, menu)
        AppThemeTinter.colorizeMenu(menu, Color.WHITE)
        return true
    }

    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById(R.id.coordinator_layout)
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri, forSubcat: Boolean = true) =
                Intent(context, GalleryActivity::class.java)
                        .putExtra(EXTRA_TARGET_URI, uri)
                        .putExtra(EXTRA_FOR_SUBCAT, forSubcat)

        private const val TAG = "GalleryActivity"

        /**
         * newIntent and onCreate must read and write through these same keys, which are prefixed
         * with the class tag.
         */
        private val EXTRA_TARGET_URI = "${TAG}.EXTRA_TARGET_URI"
        private val EXTRA_FOR_SUBCAT = "${TAG}.EXTRA_FOR_SUBCAT"

    }
}
