/*
 * Shows a click-out ad's sponsored article URL in a WebView that fills the fragment. The ad
 * travels in the arguments bundle as its raw JSON text. onCreate parses that text back into
 * NtvAdData, and onCreateView then loads the article URL. onPause, onResume and onDestroy pass the
 * fragment's lifecycle on to the WebView, which onCreateView stores for them.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.obdaro.android.tools.data.CacheUtils
import com.ixrotor.android.mln.kotlin.extensions.articleConfig
import net.nativo.sdk.ntvcore.NtvAdData
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class ClickOutLandingFragment : Fragment() {
  companion object {
    private val EXTRA_AD_DATA =
      ClickOutLandingFragment::class.java.canonicalName + "_EXTRA_AD_DATA"

    @JvmStatic
    fun newInstance(adData: NtvAdData): ClickOutLandingFragment {
      val fragment = ClickOutLandingFragment()
      val args = Bundle()
      // The ad is stored as its raw JSON text, which onCreate parses back with
      // NtvAdData.initWithAdContent.
      args.putString(EXTRA_AD_DATA, adData.rawContent.toString())
      fragment.arguments = args
      return fragment
    }
  }

  private lateinit var adData: NtvAdData
  private lateinit var webView: WebView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The let block returns Unit, not null, so the elvis throws only when the arguments or the key
    // are missing.
    arguments?.getString(EXTRA_AD_DATA)?.let {
      // JSONObject throws a JSONException if the stored text is not valid JSON.
      adData = NtvAdData.initWithAdContent(JSONObject(it))
    } ?: throw IllegalStateException(
      "Unable to create Nativo clickout landing page without valid ad data"
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val webView = WebView(inflater.context)
    webView.layoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )

    webView.webViewClient = WebClient()

    // Applies the articleConfig settings with a "webview" directory taken from CacheUtils'
    // internal cache.
    webView.articleConfig(
      CacheUtils.getInternalCacheDir(
        webView.context,
        "webview"
      )
    )

    webView.loadUrl(adData.sponsoredArticleURL)

    // Kept in the field so the lifecycle overrides below can pause, resume and destroy this same
    // view.
    this.webView = webView
    return webView
  }

  override fun onPause() {
    super.onPause()
    webView.onPause()
  }

  override fun onResume() {
    super.onResume()
    webView.onResume()
  }

  override fun onDestroy() {
    super.onDestroy()
    webView.destroy()
  }

  /**
   * Both overloads return false, so the WebView loads every navigated link itself. The String
   * overload serves older API levels that call only it.
   */
  class WebClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(
      view: WebView?,
      url: String?
    ): Boolean = false

    override fun shouldOverrideUrlLoading(
      view: WebView?,
      request: WebResourceRequest?
    ): Boolean = false
  }
}
