/*
 * Shows a CCPA policy page in a WebView, with the URL, title, menu tint and back behaviour read
 * from the argument bundle that newInstance builds. onCreateView configures the WebView and reads
 * those arguments. onResume loads the URL when the view is not already showing it, and it and
 * onActivityCreated both push the title and icon to a hosting CcpaActivity. onPause and
 * onDestroyView pause and destroy the WebView. The menu's controls item forwards to the activity's
 * launchControls, whether it is tapped through its action view or selected as a menu item.
 */
package com.obdaro.android.mln.settings.ccpa

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.compliance.ccpa.CcpaConfiguration
import com.ixrotor.android.mln.views.utils.AppThemeTinter

import kotlin.math.roundToInt

class CcpaPolicyFragment : Fragment() {
  private var ccpaUrl: String = ""
  private lateinit var webView: WebView
  private var title: String = ""
  private var canGoBack: Boolean = false

  private var tint: Int = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val v = inflater.inflate(R.layout.web_view_fragment, container, false)
    setHasOptionsMenu(true)

    // Throws if the layout has no view with this id or if that view is not a WebView.
    webView = v.findViewById<View>(R.id.webView) as? WebView
        ?: throw IllegalStateException("Unable to find view with id ${v.resources.getResourceEntryName(R.id.webView)} and type WebView")
    webView.apply {
      visibility = View.VISIBLE
      isFocusable = true
      isFocusableInTouchMode = true

      scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
      settings.apply {
        loadWithOverviewMode = true
        useWideViewPort = true
        javaScriptEnabled = true
        cacheMode = WebSettings.LOAD_NO_CACHE
        databaseEnabled = true
        domStorageEnabled = true
        displayZoomControls = true
      }
    }
    webView.webChromeClient = WebChromeClient()
    // With a WebViewClient set, link navigation stays inside this WebView instead of opening
    // another app.
    webView.webViewClient = WebViewClient()

    // There is no fallback URL, so the fragment must be built through newInstance or given
    // EXTRA_URL some other way.
    ccpaUrl = arguments?.getString(EXTRA_URL)
        ?: throw IllegalStateException("Unable to load policy page as url not provided.")

    title = arguments?.getString(EXTRA_TITLE) ?: "PRIVACY POLICY"
    // Bundle.getInt returns 0 for a missing key, so the Elvis fallback applies only when there are
    // no arguments at all.
    tint = arguments?.getInt(EXTRA_TINT) ?: 0
    canGoBack = arguments?.getBoolean(EXTRA_GO_BACK) ?: false

    return v
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // When canGoBack is true, 0 is passed instead of the close drawable.
    val icon = if (canGoBack) 0 else R.drawable.ic_close_white
    (activity as? CcpaActivity)?.apply {
      setPageTitle(this@CcpaPolicyFragment.title)
      setBackIcon(icon)
    }
  }

  override fun onResume() {
    super.onResume()
    // The guard covers lifecycle calls arriving before onCreateView has assigned the WebView.
    if (this::webView.isInitialized) {
      webView.apply {
        onResume()
        // Comparing with the page currently shown means that resuming does not reload a page that
        // is already displayed.
        if (url != ccpaUrl)
          loadUrl(ccpaUrl)
      }
    }
    // This repeats the title and icon update from onActivityCreated on every resume.
    val icon = if (canGoBack) 0 else R.drawable.ic_close_white
    (activity as? CcpaActivity)?.apply {
      setPageTitle(this@CcpaPolicyFragment.title)
      setBackIcon(icon)
    }
  }

  override fun onPause() {
    super.onPause()
    if (this::webView.isInitialized) {
      webView.onPause()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    if (this::webView.isInitialized) {
      // The WebView is destroyed along with the fragment's view, and onCreateView builds a new one
      // if the view is recreated.
      webView.destroy()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.privacy_policy_menu, menu)

    (menu.findItem(R.id.controls))?.let { item ->
      (item.actionView as? TextView)?.let {
        it.apply {
          // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
          // scaling it a second time.
          setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.controls_text_size_sp))
          val hPad = resources.getDimension(R.dimen.controls_text_lr_padding).roundToInt()
          setPadding(hPad, 0, hPad, 0)
          gravity = Gravity.CENTER
          text = item.title
          setTypeface(typeface, Typeface.BOLD)
          // Taps on a custom action view do not reach onOptionsItemSelected, so the view calls
          // launchControls directly.
          setOnClickListener { launchControls() }
        }
      }
    }
    AppThemeTinter.colorizeMenu(menu, tint)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.controls -> {
        launchControls()
        // Controls are launched first, and the superclass result is still returned.
        return super.onOptionsItemSelected(item)
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }

  /**
   * This does nothing when the hosting activity is not a CcpaActivity.
   */
  private fun launchControls() {
    (activity as? CcpaActivity)?.launchControls()
  }

  companion object {
    private const val DEFAULT_PRIVACY_TITLE = "Privacy Policy"

    @JvmStatic
    val TAG: String = CcpaPolicyFragment::class.java.simpleName

    /**
     * The keys are prefixed with TAG so they stay distinct from other extras in the same bundle.
     */
    private val EXTRA_URL = "$TAG.EXTRA_URL"
    private val EXTRA_TITLE = "$TAG.EXTRA_TITLE"
    private val EXTRA_TINT = "$TAG.EXTRA_TINT"
    private val EXTRA_GO_BACK = "$TAG.EXTRA_GO_BACK"

    @JvmStatic
    fun newInstance(ccpaConfig: CcpaConfiguration, invertTint: Int, canGoBack: Boolean, overrideUrl: String?): CcpaPolicyFragment =
        CcpaPolicyFragment().apply {
          arguments = Bundle().apply {
            val settings = MobileLocalNews.getSettingRetriever()
            // A non-null overrideUrl takes priority over the URL in the configuration.
            putString(EXTRA_URL, overrideUrl ?: ccpaConfig.ccpaUrl)
            // The title comes from the "PP_TITLE" setting and falls back to DEFAULT_PRIVACY_TITLE
            // through or, and the result is cast to String.
            putString(EXTRA_TITLE, settings.getSettingForKey("PP_TITLE").or(DEFAULT_PRIVACY_TITLE) as String)
            putInt(EXTRA_TINT, invertTint)
            putBoolean(EXTRA_GO_BACK, canGoBack)
          }
        }
  }

  interface Host {
    fun launchControls()
  }
}
