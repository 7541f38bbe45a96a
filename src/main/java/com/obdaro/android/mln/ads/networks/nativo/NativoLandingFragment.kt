/*
 * Shows the sponsored article landing page for one Nativo ad. newFragment stores the ad's raw JSON
 * in the arguments, and onCreate rebuilds it into NtvAdData. onCreateView binds the views, fills
 * in the title, byline and images, and loads the sponsored article into the WebView. While the
 * fragment is resumed, a repeating post keeps asking the WebView to lay out until WebClient
 * reports the page finished, and onPause cancels it. The fragment is also the section adapter
 * passed to placeAdInView, so ad received and ad failed callbacks both lead back to placing an ad
 * in the root container.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.data.CacheUtils
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import com.ixrotor.android.mln.kotlin.extensions.postLoop
import com.squareup.picasso.Picasso
import java.util.Date
import java.util.Random
import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvadtype.NtvBaseInterface
import net.nativo.sdk.ntvadtype.landing.NtvLandingPageInterface
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter
import org.json.JSONObject
import timber.log.Timber

class NativoLandingFragment : Fragment(), NtvLandingPageInterface, NtvSectionAdapter {


    private lateinit var adContainerView: ViewGroup

    private lateinit var previewImageView: ImageView
    private lateinit var authorImageView: ImageView

    private lateinit var titleView: TextView
    private lateinit var authorBylineView: TextView
    private lateinit var webContentView: WebView

    /**
     * Shared with the layout loop, whose callback reads hasFinished to decide whether to request
     * another pass.
     */
    private lateinit var webClient: WebClient

    private lateinit var adData: NtvAdData

    /**
     * Holds the Runnable returned by postLoop so stopWebLayout can remove it. It is null until the
     * first onResume.
     */
    private var layoutLoop: Runnable? = null

    companion object {
        @JvmStatic
        fun newFragment(adData: NtvAdData): NativoLandingFragment {
            return NativoLandingFragment().apply {
                arguments = Bundle().apply {
                    // Only the JSON string is stored, because a Bundle cannot hold NtvAdData. The
                    // arguments are kept when the fragment is recreated, so onCreate can always
                    // rebuild the ad from them.
                    putString(EXTRA_AD_JSON, adData.rawContent.toString())
                }
            }
        }

        private const val EXTRA_AD_JSON = "NativoLandingFragment.EXTRA_AD_JSON"

        @JvmStatic
        val TAG: String = NativoLandingFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the fragment was not built through newFragment, the argument is missing and
        // checkNotNull throws an IllegalStateException with this message. Malformed JSON makes the
        // JSONObject constructor throw instead.
        adData = NtvAdData.initWithAdContent(JSONObject(
                checkNotNull(arguments?.getString(EXTRA_AD_JSON),
                        { "Unable to start Nativo Landing Fragment without ad json." })))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val result = inflater.inflate(R.layout.fragment_nativo_native_landing_page, container, false)
        // Must come before configureNativeElements, which writes to the lateinit views assigned
        // here. In the other order it would throw UninitializedPropertyAccessException.
        bindViews(result)
        configureNativeElements()
        return result
    }

    override fun onResume() {
        super.onResume()
        webContentView.onResume()
        // Starts a new loop on every resume, and each loop is cancelled again in onPause.
        requestWebLayout()
    }

    override fun onPause() {
        super.onPause()
        webContentView.onPause()
        stopWebLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loads a blank page to clear the article before the WebView is destroyed.
        webContentView.loadUrl("about:blank")
        webContentView.destroy()
    }

    fun requestWebLayout() {
        // Keeps requesting layout until the page has finished loading
        layoutLoop = webContentView.postLoop(500L, 1000L) {
            it.requestLayout()
            Timber.i("Looping to request layout and will repeat = ${!webClient.hasFinished}")
            // The block's result asks for another pass, so it stays true only while the page has
            // not finished.
            !webClient.hasFinished
        }
    }

    fun stopWebLayout() {
        // Removes only the pending callback, and does nothing if no loop was ever started. The
        // field keeps the old Runnable until requestWebLayout replaces it.
        layoutLoop?.let { webContentView.removeCallbacks(it) }
    }

    private fun tryPlaceAd() {
        val nativoSdk = NativoSDK.getInstance()
        // The index is a random int that may be negative. shouldPlaceAdAtIndex accepts every
        // index, so any value is allowed. Passing this routes the SDK's section callbacks back to
        // this fragment.
        nativoSdk.placeAdInView(webContentView, adContainerView, adData.sectionUrl, Random().nextInt(), this, null)
    }

    fun configureNativeElements() {
        titleView.text = adData.title
        authorBylineView.text = getString(R.string.nativo_author_string, adData.authorName)
        Picasso.get().load(adData.authorImageURL).into(authorImageView)
        Picasso.get().load(adData.previewImageURL).into(previewImageView)
        // WebClient.hasFinished turns true when this load first reports onPageFinished.
        webContentView.loadUrl(adData.sponsoredArticleURL)
    }

    override fun contentWebViewOnPageFinished() {//WebView loaded
        val nativoSdk = NativoSDK.getInstance()
        // Prefetches another ad for the same section once the article content has loaded.
        nativoSdk.prefetchAdForSection(adData.sectionUrl, null, null)
    }

    override fun contentWebViewOnReceivedError(error: String?) {
        Timber.w("Nativo Landing Page error: $error")
    }

    override fun getTitleLabel(): TextView = titleView

    override fun formatDate(date: Date?) = ""//We don't have a date

    override fun getDateLabel(): TextView? = null//We don't have a date

    override fun getPreviewTextLabel(): TextView? = null//No preview text label

    override fun getAdContainerView(): View = adContainerView //The view for the ad to be placed. Put it in a layout where you want the ad to be displayed.

    override fun contentWebViewShouldScroll(): Boolean = false//Should we let the webview scroll

    override fun getPreviewImageView(): ImageView = previewImageView //The view populated with PreviewImageURL property of the ad

    override fun getAuthorImageView() = authorImageView //The view populated with AuthorImageURL property of the ad

    override fun getAuthorNameLabel() = authorBylineView //The label populated with AuthorName property of ad

    override fun getContentWebView() = webContentView  //The WebView populated with SponsoredArticleURL property of ad

    override fun bindViews(view: View?) {
        // The inflated root doubles as the ad container, so ads are placed into the whole layout.
        // Each lookup below uses as? so that a missing id or a view of the wrong type fails here,
        // with the resource entry name in the message.
        adContainerView = view as? ViewGroup
                ?: throw IllegalStateException("Unable to bind views for Nativo Landing Page because base view is null or not a ViewGroup.")
        titleView = adContainerView.findViewById<View>(R.id.content_title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.content_title)} and type TextView")
        authorImageView = adContainerView.findViewById<View>(R.id.author_image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.author_image)} and type ImageView")
        authorBylineView = adContainerView.findViewById<View>(R.id.author_byline) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.author_byline)} and type TextView")
        previewImageView = adContainerView.findViewById<View>(R.id.preview_image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.preview_image)} and type ImageView")
        webContentView = adContainerView.findViewById<View>(R.id.web_content) as? WebView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.web_content)} and type WebView")
        webContentView.articleConfig(CacheUtils.getInternalCacheDir(webContentView.context, "webview"))
        // The client is assigned after articleConfig, so it replaces any client that call may have
        // set.
        webClient = WebClient()
        webContentView.webViewClient = webClient

        val sponsoredContentBanner = adContainerView.findViewById<View>(R.id.nativo_sponsored_content_banner) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${adContainerView.resources.getResourceEntryName(R.id.nativo_sponsored_content_banner)} and type TextView")
        // Colours the sponsored banner text with the app's theme tint.
        sponsoredContentBanner.setTextColor(MobileLocalNews.getAppThemeTinter().color)
    }

    override fun getLayout(context: Context?) = R.layout.fragment_nativo_native_landing_page

    /**
     * Returns true for every section and index, including the random index from tryPlaceAd.
     */
    override fun shouldPlaceAdAtIndex(sectionUrl: String?, index: Int) = true //optional "Ad request should place an ad" callback

    override fun onFail(sectionUrl: String?) {
        // A failed request also leads to another placement attempt in the same container.
        tryPlaceAd()
    }

    override fun onReceiveAd(sectionUrl: String?, nativoAd: NtvAdData?) {
        tryPlaceAd()
    }

    override fun hasbuiltView(view: View?, baseInterface: NtvBaseInterface?, ad: NtvAdData?) = Unit //Called when an view has been built

    override fun needsDisplayLandingPage(sectionUrl: String?, adId: Int) = Unit

    override fun needsDisplayClickOutURL(sectionUrl: String?, clickOutUrl: String?) = Unit

    override fun registerLayoutClassForIndex(index: Int, template: NtvAdData.NtvAdTemplateType?): Class<*>? = null

    class WebClient : WebViewClient() {
        /**
         * Nothing in this class resets it, so later navigations do not restart the layout loop
         * once the first page has finished.
         */
        var hasFinished = false

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // One more layout pass so the WebView is measured with its final content height.
            view?.requestLayout()
            hasFinished = true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Used by newer platform versions. A null request passes a null Uri on to handleUri.
            return handleUri(view, request?.url)
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Used by older platform versions that only supply the URL string.
            return handleUri(view, Uri.parse(url))
        }

        private fun handleUri(view: WebView?, uri: Uri?): Boolean {
            // Throws if the WebView is null, because the context comes from it.
            val context = view!!.context
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
                // Tags the intent with this app's package, the standard browser application id
                // extra, so a browser can reuse one tab for this app.
                putExtra("com.android.browser.application_id", context.packageName)
            }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No activity found to handle $uri")
            }
            // Always returns true, even when no activity could open the link. So the WebView never
            // navigates on its own, and every link leaves the app or is dropped.
            return true
        }
    }

}
