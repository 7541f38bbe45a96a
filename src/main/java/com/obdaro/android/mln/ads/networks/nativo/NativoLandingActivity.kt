/*
 * Hosts a sponsored ad's landing page inside a toolbar-topped layout. newIntent packs the ad as
 * JSON text, and onCreate parses it back. onCreate then picks a fragment by ad type. Native ads
 * keep the app bar and get NativoLandingFragment. Click-out ads hide the app bar and get
 * ClickOutLandingFragment. Any other type is logged and the activity closes. Any toolbar menu item
 * also closes it.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.R
import com.google.android.material.appbar.AppBarLayout
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvAdData.NtvAdType
import org.json.JSONObject
import timber.log.Timber
import kotlin.jvm.JvmStatic

class NativoLandingActivity : AppCompatActivity() {
  companion object {
    @JvmStatic
    val TAG: String = NativoLandingActivity::class.java.simpleName

    private val EXTRA_AD_JSON = "$TAG.EXTRA_AD_JSON"

    @JvmStatic
    fun newIntent(
      context: Context,
      adData: NtvAdData
    ): Intent {
      val intent = Intent(context, NativoLandingActivity::class.java)
      // The JSON text is parsed back in onCreate. The extra's key is prefixed with TAG.
      intent.putExtra(EXTRA_AD_JSON, adData.rawContent.toString())
      return intent
    }
  }

  private lateinit var adData: NtvAdData
  private lateinit var toolbar: Toolbar
  private lateinit var appBar: AppBarLayout

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_nativo_landing_page)

    // A missing intent, extras or key ends startup with an exception.
    val adJson = intent?.extras?.getString(EXTRA_AD_JSON)
      ?: throw IllegalStateException(
        "Unable to start Nativo Landing Activity without ad data json."
      )

    adData = NtvAdData.initWithAdContent(JSONObject(adJson))

    // The !! makes the activity fail fast if the layout lacks either view.
    toolbar = findViewById<Toolbar>(R.id.toolbar)!!
    appBar = findViewById<AppBarLayout>(R.id.appbar)!!
    // The toolbar must become the support action bar before supportActionBar can be configured
    // below.
    setSupportActionBar(toolbar)
    supportActionBar?.run {
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      title = getString(R.string.title_sponsored)
    }

    // This runs on every onCreate, so after recreation the chosen branch commits a new fragment
    // over any restored one.
    when (adData.adType) {
      NtvAdType.NATIVE -> launchNativeLanding(adData)
      NtvAdType.CLICK_OUT -> launchClickOutLanding(adData)
      else -> {
        Timber.i("Found unknown adType ${adData.adType} when attempting to create landing activity")
        // An unrecognized type closes the activity without showing any content.
        finish()
      }
    }
  }

  /**
   * Every menu item, including the Up arrow, finishes the activity. It returns to the caller, not
   * to a declared parent.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    finish()
    return true
  }

  private fun launchNativeLanding(adData: NtvAdData) {
    supportActionBar?.show()
    appBar.visibility = View.VISIBLE
    supportFragmentManager.beginTransaction()
      .replace(R.id.root_view, NativoLandingFragment.newFragment(adData)).commit()
  }

  private fun launchClickOutLanding(adData: NtvAdData) {
    // Hiding both the action bar and the app bar gives the click-out WebView the whole root_view.
    supportActionBar?.hide()
    appBar.visibility = View.GONE
    supportFragmentManager.beginTransaction()
      .replace(R.id.root_view, ClickOutLandingFragment.newInstance(adData)).commit()
  }
}
