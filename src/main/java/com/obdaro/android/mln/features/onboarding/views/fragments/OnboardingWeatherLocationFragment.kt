/*
 * Runs the weather-location onboarding step: the user can take their device location, keep the
 * default weather channel, or skip ahead. onCreateView binds the views and paints the root with
 * the tint. onViewCreated then builds an OnboardingWeatherLocationPresenter from channel search, a
 * location service and the host as permission provider, and attaches this fragment as its View.
 * The presenter drives the screen through the View callbacks, which toggle the button, show the
 * chosen channel, report a location failure or advance onboarding. The fragment also registers as
 * the activity's CommitListener, so a commit makes the presenter publish, and publishUpdate
 * forwards the data to setLocationUpdate.
 */
package com.obdaro.android.mln.features.onboarding.views.fragments

import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.mln.features.onboarding.interactor.ChannelSearchInteractor
import com.obdaro.android.mln.features.onboarding.interactor.LocationInteractor
import com.obdaro.android.mln.features.onboarding.interactor.PermissionInteractor
import com.obdaro.android.mln.features.onboarding.presenters.OnboardingWeatherLocationPresenter
import com.obdaro.android.mln.features.onboarding.views.OnboardingActivity
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import java.util.concurrent.TimeUnit

class OnboardingWeatherLocationFragment : Fragment(), OnboardingWeatherLocationPresenter.View,
        OnboardingActivity.CommitListener {
    private lateinit var titleView: TextView
    private lateinit var summaryView: TextView
    private lateinit var locationNameView: TextView
    private lateinit var selectLocationButton: TextView
    private lateinit var skipButton: TextView
    private var isLoading = false
    /**
     * Created in onViewCreated and detached in onDestroyView; while null, the button click and
     * onCommitChanges do nothing.
     */
    private var presenter: OnboardingWeatherLocationPresenter? = null
    /**
     * Captured from the weather module state at view creation and used whenever the presenter
     * publishes no selected channel.
     */
    private var defaultChannel: WeatherContentChannel? = null

    private var isLast = true

    private fun removeLayoutListener() {
        skipButton.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private var tint = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the tint is 0 and isLast is true.
        tint = (arguments?.getInt(EXTRA_TINT)) ?: 0
        isLast = (arguments?.getBoolean(EXTRA_IS_LAST)) ?: true

    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_weather_location, container, false)
        titleView = (view.findViewById<View>(R.id.title) as? TextView ?: error(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.title)} and type TextView"
        )).apply {
            setText(R.string.weather_location_title)
        }
        summaryView = (view.findViewById<View>(R.id.summary) as? TextView ?: error(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.summary)} and type TextView"
        )).apply {
            setText(R.string.weather_location_summary)
        }
        locationNameView = view.findViewById<View>(R.id.location_name) as? TextView ?: error(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.location_name)} and type TextView"
        )
        selectLocationButton = view.findViewById<View>(R.id.next_button) as? TextView ?: error(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.next_button)} and type TextView"
        )
        // Must run after selectLocationButton is assigned, because that field is lateinit and
        // enableLocationButton touches it.
        enableLocationButton()
        skipButton = (view.findViewById<View>(R.id.skip_button) as? TextView ?: error(
                "Unable to find view with id ${view.resources.getResourceEntryName(R.id.skip_button)} and type TextView"
        )).apply {
            setText(R.string.not_now)
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
        // Unlike the topic step, this tints the whole root view rather than a button background.
        view.setBackgroundColor(tint)
        return view
    }

    // Unregisters itself once both buttons have been bound.
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // onCreateView assigns both buttons before the view is laid out, so in practice the first
        // layout callback already removes the listener.
        if (this::skipButton.isInitialized && this::selectLocationButton.isInitialized) {
            removeLayoutListener()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val attached = activity as? OnboardingActivity
                ?: error("Must be attached to an onboarding activity.")
        (activity as? OnboardingActivity)?.addListener(this)
        val weatherModule = MobileLocalNews.getWeatherModule()
        skipButton.setOnClickListener { attached.continueOnboarding() }
        // The presenter is stored before attachView, so callbacks made during attach already see a
        // non-null presenter; a host that is not a PermissionInteractor throws.
        OnboardingWeatherLocationPresenter(ChannelSearchInteractor.Impl(
                requireContext(), weatherModule
        ), LocationInteractor.Impl(ObservableLocationService(activity), 1, TimeUnit.SECONDS),
                activity as? PermissionInteractor
                        ?: error("OnboardingWeatherLocation must be hosted by a PermissionInteractor")
        ).also { presenter = it }.attachView(this)
        // goNext false shows the default channel's name without advancing, and a null default
        // leaves the label untouched.
        defaultChannel = weatherModule.state.defaultChannel.also {
            setSelected(it, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detach()
        skipButton.setOnClickListener(null)
        selectLocationButton.setOnClickListener(null)
    }

    override fun disableLocationButton() {
        selectLocationButton.apply {
            // Only clears the clickable flag and greys the background, without removing the click
            // listener.
            isClickable = false
            (background as GradientDrawable).setColor(
                     requireContext().getColor(R.color.disabled_grey)
            )
        }
    }

    override fun enableLocationButton() {
        selectLocationButton.apply {
            text = getString(R.string.use_my_location)
            // setOnClickListener also makes the view clickable again, which undoes the flag set by
            // disableLocationButton.
            setOnClickListener { presenter?.requestLocationPermission() }
        }
    }

    override fun showLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    override fun setSelected(channel: WeatherContentChannel?, goNext: Boolean) {
        // A null channel changes nothing and never advances. With goNext true, the host is cast
        // without a check, so a different host throws ClassCastException.
        channel?.let {
            locationNameView.text = channel.name
            if (goNext) {
                (activity as OnboardingActivity).continueOnboarding()
            }
        }
    }

    override fun unableToGetLocation() {
        // After detach the context is null, so no toast is shown.
        context?.let { Toast.makeText(it, R.string.failed_to_get_location, Toast.LENGTH_SHORT).show() }
    }

    override fun complete() {
        (activity as? OnboardingActivity)?.continueOnboarding()
                ?: error("Must be attached to OnboardingActivity")
    }

    override fun publishUpdate(
            location: Location?,
            selectedChannel: WeatherContentChannel?,
            enableAlerts: Boolean,
            resolvedChannel: WeatherContentChannel?
    ) {
        (activity as? OnboardingActivity)?.setLocationUpdate(
                location, selectedChannel ?: defaultChannel, enableAlerts, resolvedChannel
        ) ?: error("Must be attached on OnboardingActivity")
    }

    override fun onCommitChanges(onboarding: OnboardingActivity) {
        // Called by the host when it commits changes; the presenter then calls back into
        // publishUpdate above.
        presenter?.publishUpdate()
    }

    /**
     * Pairs a view that can be placed in a layout with a setter that moves it to a latitude and
     * longitude.
     */
    interface MapVisual {
        val view: View
        fun setLocation(latitude: Double, longitude: Double)
    }

    companion object {
        @JvmStatic
        val TAG: String = OnboardingWeatherLocationFragment::class.java.simpleName

        /**
         * The keys are prefixed with the class's simple name, unlike the plain keys in the topic
         * step.
         */
        private val EXTRA_TINT = "${TAG}.EXTRA_TINT"
        private val EXTRA_IS_LAST = "${TAG}.EXTRA_IS_LAST"

        @JvmStatic
        fun newInstance(tint: Int, isLast: Boolean): OnboardingWeatherLocationFragment {
            return OnboardingWeatherLocationFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TINT, tint)
                    putBoolean(EXTRA_IS_LAST, isLast)
                }
            }
        }
    }
}
