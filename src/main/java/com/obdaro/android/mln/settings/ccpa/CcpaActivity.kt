/*
 * Hosts the CCPA privacy screens, showing one of three fragments (policy, controls or request) in
 * a single container with a themed toolbar. A caller builds the launch intent with newIntent,
 * which names the first page; onCreate turns that name into a fragment through initializeFragment
 * and shows it without a back-stack entry. The fragments call back through the Host methods to
 * push the controls or request page onto the back stack. Back and Up pop that stack first and
 * close the activity only when it is empty.
 */
package com.obdaro.android.mln.settings.ccpa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews

class CcpaActivity : AppCompatActivity(), CcpaPolicyFragment.Host, CcpaControlsFragment.Host {

    private lateinit var toolBar : Toolbar

    /**
     * Optional URL from the launch intent, read in onCreate and handed only to the policy
     * fragment.
     */
    private var overrideUrl : String? = null

    enum class CcpaPage {
        POLICY,
        CONTROLS,
        REQUEST
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops setup if the activity is already finishing, so no layout or fragment is created
        // for it.
        if(isFinishing)
            return
        setContentView(R.layout.activity_ccpa)
        toolBar = findViewById(R.id.toolbar)
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The page extra is required: a missing extra fails at once rather than showing an empty
        // container.
        val initialPage = intent.getStringExtra(EXTRA_PAGE) ?: throw IllegalStateException("Unable to start CcpaActivity without a page string")
        val canGoBackOnload = intent.getBooleanExtra(EXTRA_CAN_GO_BACK, false)
        overrideUrl = intent.getStringExtra(EXTRA_OVERRIDE_URL)
        // After recreation the fragment manager restores the current fragment and its back stack,
        // so adding one again here would stack a duplicate.
        if(savedInstanceState == null) {
            val newFragment = initializeFragment(initialPage, canGoBackOnload)
            // The first page is not added to the back stack, so popping from it fails and finish()
            // runs instead.
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.activity_slide_in, R.anim.no_fade_out, 0, R.anim.activity_slide_out)
                    .replace(R.id.fragment_container, newFragment).commit()
        }

        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        appThemeTinter.tintActivity(this, toolBar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Up behaves like Back: it returns to the previous page if one was pushed, otherwise
            // it closes the activity.
            if(!supportFragmentManager.popBackStackImmediate())
                finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if(!supportFragmentManager.popBackStackImmediate())
            super.onBackPressed()
    }

    override fun launchControls() {
        val newFragment = initializeFragment(CcpaPage.CONTROLS.name)
        // Unlike the first page, this is added to the back stack under its page name so Back
        // returns to the previous page; entering slides in and popping slides out.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_slide_in, 0,
                R.anim.no_fade_out, R.anim.activity_slide_out).replace(R.id.fragment_container, newFragment)
                .addToBackStack(CcpaPage.CONTROLS.name).commit()
    }

    /**
     * Same push pattern as launchControls, for the request page.
     */
    override fun launchRequest() {
        val newFragment = initializeFragment(CcpaPage.REQUEST.name)
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_slide_in, 0,
                R.anim.no_fade_out, R.anim.activity_slide_out).replace(R.id.fragment_container, newFragment)
                .addToBackStack(CcpaPage.REQUEST.name).commit()
    }

    /**
     * A value of 0 restores the theme's default Up icon. The tinter runs again after the icon
     * change, and the options menu is rebuilt.
     */
    fun setBackIcon(iconRes : Int) {
        supportActionBar?.setHomeAsUpIndicator(iconRes)
        val appThemeTinter = MobileLocalNews.getAppThemeTinter()
        appThemeTinter.tintActivity(this, toolBar)
        invalidateOptionsMenu()
    }

    fun setPageTitle(title : String) {
        supportActionBar?.title = title
    }

    /**
     * Maps a CcpaPage name to a new fragment. canGoBack is used only by the policy page and
     * defaults to true, so only onCreate can pass false. The controls and request branches set the
     * toolbar title here, while the policy branch leaves the title unchanged.
     */
    private fun initializeFragment(page: String, canGoBack : Boolean = true) : Fragment {
        val ccpaConfig = MobileLocalNews.getComplianceModule().ccpaConfig
        val chromeTint = MobileLocalNews.getAppThemeTinter()
        return when {
            page == CcpaPage.POLICY.name -> {
                CcpaPolicyFragment.newInstance(ccpaConfig, chromeTint.invertColor, canGoBack, overrideUrl)
            }
            page == CcpaPage.CONTROLS.name -> {
                supportActionBar?.title = ccpaConfig.settingsText.controlSettingText
                CcpaControlsFragment.newInstance(ccpaConfig, chromeTint.invertColor)
            }
            page == CcpaPage.REQUEST.name -> {
                supportActionBar?.title = ccpaConfig.requestText.pageTitle
                // The request page gets the normal tint color, while the policy and controls pages
                // get the inverted one.
                CcpaRequestFragment.newInstance(ccpaConfig, chromeTint.color)
            }
            else -> throw IllegalStateException("How the fuck did you get here? Unknown initial page:$page")
        }
    }

    companion object {
        @JvmStatic
        val TAG: String = CcpaActivity::class.java.simpleName
        @JvmStatic
        val EXTRA_PAGE = "$TAG.EXTRA_PAGE"
        @JvmStatic
        val EXTRA_CAN_GO_BACK = "$TAG.EXTRA_CAN_GO_BACK"
        @JvmStatic
        val EXTRA_OVERRIDE_URL = "$TAG.EXTRA_OVERRIDE_URL"

        @JvmStatic
        fun newIntent(context: Context, openPage : CcpaPage, canGoBack : Boolean, overrideUrl : String? = null) : Intent {
            return Intent(context, CcpaActivity::class.java).apply {
                overrideUrl?.run { putExtra(EXTRA_OVERRIDE_URL, this) }
                putExtra(EXTRA_PAGE, openPage.name)
                putExtra(EXTRA_CAN_GO_BACK, canGoBack)
            }
        }

    }
}
