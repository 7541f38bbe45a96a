/*
 * Shows one article image full screen, with zoom, share, author and description text. It is
 * started through either companion factory: with only a uri, onCreate resolves the article on an
 * Rx stream and builds ImageData from its first matching media item. When ImageData is passed in,
 * the image shows at once and the postponed enter transition resumes after Picasso loads it. Both
 * paths go through setData, which stores imageData, records screen events and sets the footer. The
 * matrix listener then hides the texts whenever the zoom leaves a scale of about 1.
 */
package com.obdaro.android.mln.features.gallery.view.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.github.chrisbanes.photoview.PhotoView
import com.ixrotor.android.mln.content.resolveContent
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ImageViewerActivity : CrossSubscribableActivity() {
    companion object {

        /**
         * Intent extra keys; the uri is read back as a Serializable and the image data as a
         * Parcelable.
         */
        private const val EXTRA_CONTENT_DATA = "ImageViewerActivity.EXTRA_CONTENT_DATA"
        private const val EXTRA_CONTENT_URI = "ImageViewerActivity.EXTRA_CONTENT_URI"
        private const val EXTRA_SUBCATEGORY_DATA =  "ImageViewerActivity.EXTRA_SUBCATEGORY_DATA"

        /**
         * Create an new intent for the image viewer with no associated data
         */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri) : Intent {
            // Without ImageData, onCreate must resolve the article from the uri before anything
            // appears.
            return Intent(context, ImageViewerActivity::class.java).apply {
                putExtra(EXTRA_CONTENT_URI, uri)
            }
        }

        /**
         * Create an new intent for the image viewer with data for a transition
         */
        @JvmStatic
        fun newIntentWithTransition(context: Context, uri: MlnUri,
                                    imageData: ImageData): Intent {
            // With ImageData, the image loads right away and the enter transition waits for it.
            return Intent(context, ImageViewerActivity::class.java).apply {
                putExtra(EXTRA_CONTENT_DATA, imageData)
                putExtra(EXTRA_CONTENT_URI, uri)
            }
        }
    }

    /**
     * Only setData assigns this, so it stays null until content arrives; shareImage and the zoom
     * listener then treat it as having nothing to show.
     */
    private var imageData : ImageData? = null
    /**
     * Tolerance around scale 1: a scale of 1.005 counts as unzoomed, while 1.02 does not.
     */
    private val kImageMarginError = 0.01f
    /**
     * Assigned only when a uri extra is present; setData reads it for the recorded events.
     */
    private lateinit var subcategory: Subcategory
    /**
     * Kept so onDestroy can unsubscribe from a pending article lookup.
     */
    private var contentSubscription: Subscription? = null
    /**
     * The main image view
     */
    private lateinit var photoView: PhotoView
    private lateinit var footer: ViewGroup
    private lateinit var descriptionTextView: TextView
    private lateinit var authorTextView: TextView
    private lateinit var exitButton: ImageButton
    private lateinit var shareButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips every view lookup, so the lateinit views stay unset; onDestroy's
        // try block absorbs that.
        if(isFinishing || isExpiring) {
            return
        }

        setContentView(R.layout.activity_gallery_image_view)
        AppThemeTinter.colorizeStatusBar(Color.BLACK, true, false, this)

        // Get references to the views
        val baseLayout: ViewGroup = findViewById(R.id.baseLayout)
        // requireViewOfType throws IllegalStateException when the id is missing or the view has
        // another type.
        photoView = baseLayout.requireViewOfType(R.id.image)
        footer = baseLayout.requireViewOfType(R.id.footer_layout)
        descriptionTextView = footer.requireViewOfType(R.id.activity_gallery_image_view_image_description)
        authorTextView = footer.requireViewOfType(R.id.activity_gallery_image_view_author_text)
        exitButton = footer.requireViewOfType(R.id.exit_fullscreen)

        // Exit goes through onBackPressed, so the exit button and the back key take the same path.
        exitButton.setOnClickListener { onBackPressed() }
        shareButton = footer.requireViewOfType(R.id.share)
        shareButton.setOnClickListener { shareImage() }
        shareButton.setColorFilter(Color.WHITE) // always white for this fullscreen view

        // Get link data from bundle
        val passedData = intent.getParcelableExtra<ImageData>(EXTRA_CONTENT_DATA)

        // The safe cast gives null when the extra is missing or has another type.
        val uri = intent.getSerializableExtra(EXTRA_CONTENT_URI) as? MlnUri
        if(uri != null) {
            // When no category or subcategory matches, the viewer closes, as it does when the
            // content fails to load. The filters are asserted non-null.
            val category = MobileLocalNews.getContentRetriever()
                    .getCategories().firstOrNull { uri.categoryFilter!!.call(it) }
            // If either lookup finds nothing, run finishes the activity and leaves onCreate before
            // any loading starts.
            subcategory = category?.subcategories?.firstOrNull { uri.subcategoryFilter!!.call(it) }
                    ?: run { finish(); return }
        }

        // Start the image viewer content
        if(passedData != null) {
            // transitionName needs API 21; it is set to the image URL here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                photoView.transitionName = passedData.imageUrl
            }
            // The enter transition waits until onSuccess below resumes it, so it does not animate
            // an empty view.
            supportPostponeEnterTransition()
            // Runs before the load, so the texts, share button and events are set while the image
            // downloads.
            setData(passedData)
            Picasso.get()
                    .load(passedData.imageUrl)
                    .noFade()
                    .noPlaceholder()
                    .into(photoView, object: Callback {
                        override fun onSuccess() {
                            supportStartPostponedEnterTransition()
                        }

                        // Without the image the screen has nothing to show, so it closes.
                        override fun onError(error: Exception) {
                            Timber.w(error, "Unable to download image, finish activity as there is no more to do")
                            finish()
                        }
                    })
        }
        else if(uri != null) {
            val contentRetriever = MobileLocalNews.getContentRetriever()
            contentSubscription = downloadImageData(contentRetriever, uri)
        }
        else {
            // Reached when the intent carries neither ImageData nor a usable uri.
            throw IllegalStateException("Unable to start image viewer without image data or a uri to resolve image data")
        }

        // Registered on every path that reaches this point, including before the article has
        // loaded.
        setTextViewsVisibilityListener()
    }

    /**
     * Shows or hides  author and description texts when their
     * size changes (this happens when zooming).
     */
    private fun setTextViewsVisibilityListener() {
        // Runs on each matrix change, such as zoom or pan. A text shows only near scale 1 and only
        // if its field is not blank.
        photoView.setOnMatrixChangeListener { rect ->
            val isApproximateScale = isValueApproximate(photoView.scale)
            descriptionTextView.visibility = changeTextVisibility(
                isApproximateScale && imageData?.description.isNullOrBlank().not())
            authorTextView.visibility = changeTextVisibility(
                isApproximateScale && imageData?.author.isNullOrBlank().not())
        }
    }

    /**
     * Checks if certain (scale) value is within an error of 1. This is to make the approximation
     * that the image has said scale.
     */
    private fun isValueApproximate(expectedValue: Float): Boolean {
        // Example: a scale of 0.995 gives |−0.005| < 0.01, so true; a scale of 1.5 gives 0.5, so
        // false.
        return Math.abs(expectedValue - 1f) < kImageMarginError
    }

    /**
     * Release any resources
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops the Rx callbacks from calling setData or finish after the activity
        // is destroyed.
        contentSubscription?.unsubscribe()
        contentSubscription = null
        // Wrapped because the lateinit views may be unset when onCreate returned early; any
        // Throwable is swallowed.
        try {
            exitButton.setOnClickListener(null)
            shareButton.setOnClickListener(null)
            val picasso = Picasso.get()
            picasso.cancelRequest(photoView)
        } catch (ignored: Throwable) {
        }

    }

    private fun shareImage() {
        val data = imageData
        // Returns when no data has loaded yet or the article has no share data.
        val share = data?.share ?: return
        (photoView.drawable as? BitmapDrawable)?.bitmap
        // The share intent is built only from the Share object.
        startActivity(MlnUriIntents.shareIntent(this, share, null))
    }

    /**
     * Start an asynchronous act to download the article data for an image
     */
    private fun downloadImageData(content: ContentRetriever, uri: MlnUri): Subscription {
        Timber.e("uri:$uri")
        // first().toSingle() takes the first emission; if the stream completes empty, toSingle
        // signals an error and the error handler finishes.
        return content.resolveContent(uri, MobileLocalNews.getPushModule().pushManager.weatherManager)
                .first().toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data: Article ->
                    Timber.e("got article:" + data.title)
                    // The uri's media filter picks the items when present; otherwise all IMAGE
                    // items of the article are used.
                    val items = uri.mediaFilter?.getMedia(data)
                        ?: data.getMedia(MediaItem.MediaType.IMAGE)
                    val mediaItem = items.firstOrNull()
                    if(mediaItem == null) {
                        Timber.w("Unable to find media item for uri %s", uri)
                        finish()
                    }
                    else {
                        val imageUrl = mediaItem.entry.url
                        val share = Articles.getShareData(data)
                        // The article summary becomes the description text.
                        val newData = ImageData(imageUrl, share, data.title, data.summary, data.author)
                        setData(newData)
                        Picasso.get()
                                .load(newData.imageUrl)
                                .into(photoView)
                     }
                }, { e: Throwable ->
                    Timber.e(e, "Failed to load article content for image viewer")
                    // Any lookup or mapping failure closes the viewer.
                    finish()
                })
    }

    /**
     * Load the data into the views
     */
    private fun setData(data: ImageData) {
        // Stored first so the zoom listener and shareImage see the new data.
        this.imageData = data

        // Record that the view was opened
        val session = MLNSession.getExistingInstance(this)
        // The event label falls back to the image URL when there is no title.
        session.recordEvent(
                session.eventFactory.createImageScreenEvent(subcategory.parent, subcategory, data.title ?: data.imageUrl))
        TrackEventUseCase().invoke(
            CustomEventDataMapper.mapImageViewerScreenViewEvent(
                subcategory.parent.name,
                subcategory.name))

        // set the share button visibility
        if (data.share == null) {
            // INVISIBLE keeps the button's space in the footer layout, so the other views do not
            // shift.
            shareButton.apply {
                visibility = View.INVISIBLE
            }
        }
        else {
            shareButton.apply {
                visibility = View.VISIBLE
            }
        }
        descriptionTextView.bindOrHide(data.description) { text = it }
        authorTextView.bindOrHide(data.author) { text = it }
    }

    private fun changeTextVisibility(condition: Boolean): Int {
        // GONE removes the text from the layout.
        return if(condition) View.VISIBLE else View.GONE
    }

    /**
     * Travels as an intent extra through the Parcelable methods below; only imageUrl is required.
     */
    data class ImageData(val imageUrl: String, val share: Shareable.Share?,
                         val title: String?, val description: String?, val author: String?)
        : Parcelable {

        /**
         * Reads in the same order that writeToParcel writes; the first string is asserted non-null
         * to match imageUrl.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readSerializable() as? Shareable.Share,
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
            // The Share is written as a Serializable; on reading, the safe cast turns a null or a
            // value of another type into null.
            parcel.writeSerializable(share)
            parcel.writeString(title)
            parcel.writeString(description)
            parcel.writeString(author)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR because Android looks up the Parcelable creator under
         * that field name.
         */
        companion object CREATOR : Parcelable.Creator<ImageData> {
            override fun createFromParcel(parcel: Parcel): ImageData {
                return ImageData(parcel)
            }

            override fun newArray(size: Int): Array<ImageData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * Finds a child view of the given type, failing with a descriptive message when it is missing.
 */
private inline fun <reified T : View> View.requireViewOfType(id: Int): T {
    // The lookup finds any View, then casts it to T, so a wrong type fails the same way as a
    // missing id.
    return checkNotNull(findViewById<View>(id) as? T) {
        "Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}"
    }
}
