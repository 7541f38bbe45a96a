/*
 * Holds home screen state for the UI: an alert badge count, weather banner visibility and the
 * subscribed topic list. init must run before refreshAlerts, because it builds the alert
 * interactor and the target URI and connects the push interactor. A push calls refreshAlerts,
 * which zeroes the count and requests alerts; the receiver callbacks then store the new count.
 * Weather visibility comes from the remote setting unless a stored debug override exists. The
 * subscription list is published only while its preference allows it.
 */
package com.obdaro.android.mln.features.homescreen.viewmodel

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obdaro.android.mln.app.interactor.ContentAlertInteractor
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.android.mln.features.homescreen.views.utils.listeners.RefreshAlertsListener
import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import rx.Observable

class HomeScreenViewModel : ViewModel(), ContentAlertInteractor.Receiver, PushNotificationInteractor.Receiver {

    /**
     * Assigned only in init; refreshAlerts before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alertInteractor: ContentAlertInteractor
    private lateinit var pushInteractor: PushNotificationInteractor
    private lateinit var contentUri: MlnJumpUri
    var refreshAlertsListener: RefreshAlertsListener? = null

    /**
     * Compose state for the badge; set only to 0 or to the size of the latest alert list.
     */
    var notificationNumber = mutableStateOf(0)
    var isInvertedColor = mutableStateOf(false)
    /**
     * Plain field, not observable; getWeatherVisibility rewrites it.
     */
    var isWeatherVisible = false
    /**
     * Compose state written only by debugMenuIsWeatherVisible.
     */
    var isDebugWeatherVisible = mutableStateOf(false)

    /**
     * Mutable backing field; the UI sees it only through the read-only subscriptionsData.
     */
    private val _subscriptionsData = MutableLiveData<ScrollableData?>()
    val subscriptionsData: LiveData<ScrollableData?> = _subscriptionsData

    var isSubscriptionListVisible = false
    /**
     * Empty until init replaces it with the TYPE_NORMAL categories.
     */
    var categoryList = ImmutableList.of<Category>()

    /**
     * To view Alerts
     */
    fun init(context: Context) {
        categoryList = parseCategories(MobileLocalNews.getContentRetriever().categories)
        val sharedPreferences = MobileLocalNews.getSharedPreferences(context)

        //Alerts
        val alertsService = ContentAlertService(
            MobileLocalNews.getContentRetriever(),
            MobileLocalNews.getPushModule().pushManager, false
        )
        alertInteractor = ContentAlertInteractor.Impl(alertsService, sharedPreferences)

        //Push notifications
        val pushModule = MobileLocalNews.getPushModule()
        // Without push support an empty observable is passed, so the interactor still connects but
        // receives no messages.
        val notifications =
            if (pushModule.doesAppSupportPush()) pushModule.notificationObservable else Observable.empty()
        pushInteractor = PushNotificationInteractor.Impl(notifications)
        // Registers this ViewModel as receiver; onCleared disconnects it.
        pushInteractor.connect(this)
        contentUri = MlnJumpUri(SubcategoryType.PUSH)

        // The returned value is ignored; the call is made to set isWeatherVisible.
        getWeatherVisibility(context)
    }

    fun getWeatherVisibility(context: Context): Boolean {
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val prefs = MobileLocalNews.getSharedPreferences(context)
        // Visible unless HIDE_WEATHER_WIDGET parses to true; a missing setting counts as false, so
        // the banner shows.
        isWeatherVisible = !settingRetriever.getSettingForKey(
            "HIDE_WEATHER_WIDGET",
            RxDataUtils.STRING_AS_BOOLEAN
        ).or(false)
        val debugWeatherVisible = Persistence.getDebugWeatherBannerOverride(prefs)
        // A non-null override wins either way, e.g. setting true plus override true gives visible.
        if (debugWeatherVisible != null) isWeatherVisible = debugWeatherVisible
        return isWeatherVisible
    }

    /**
     * Refreshes alerts and notifies the listener
     */
    fun refreshAlerts() {
        // The count drops to 0 first; onAlerts or onNoAlertsVisible set the new value when the
        // interactor calls back.
        notificationNumber.value = 0
        alertInteractor.requestAlerts(contentUri, this)
        // Listener calls follow the request at once; with no listener both are skipped.
        refreshAlertsListener?.insertAlerts()
        refreshAlertsListener?.refreshAlerts()
    }

    private fun updateNotificationNumber(num: Int) {
        notificationNumber.value = num
    }

    override fun onAlerts(alerts: List<ContentAlert>) {
        updateNotificationNumber(alerts.size)
    }

    override fun onNoAlertsVisible() {
        updateNotificationNumber(0)
    }

    /**
     * Any push, even a null message, triggers a full alert refresh.
     */
    override fun onNewPush(message: PushMessage?) {
        refreshAlerts()
    }

    override fun onCleared() {
        // init may never have run, so disconnect only once connect could have happened.
        if (this::pushInteractor.isInitialized) pushInteractor.disconnect()
    }

    /**
     * Same rule as getWeatherVisibility, but the result goes to the Compose state and
     * isWeatherVisible is left untouched.
     */
    fun debugMenuIsWeatherVisible(context: Context) {
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val prefs = MobileLocalNews.getSharedPreferences(context)
        var isVisible = !settingRetriever.getSettingForKey(
            "HIDE_WEATHER_WIDGET",
            RxDataUtils.STRING_AS_BOOLEAN
        ).or(false)
        val debugOverride = Persistence.getDebugWeatherBannerOverride(prefs)
        if (debugOverride != null) isVisible = debugOverride
        isDebugWeatherVisible.value = isVisible
    }

    /**
     * Keeps only the categories of type Category.TYPE_NORMAL
     */
    private fun parseCategories(categories: List<Category>): ImmutableList<Category> {
        // Keeps the input order and returns an immutable copy.
        return FluentIterable.from(categories).filter(
            RxDataUtils.filterAsPredicate(
                Categories.getTypeFilter(
                    Category.TYPE_NORMAL
                )
            )
        ).toList()
    }

    /**
     * To collect and provide Subscribed list to UI and update visibility state in the ViewModel
     * @param context
     *
     * @return Data for subscription list or null if the list is null or not visible
     */
    fun getSubscriptionData(context: Context): ScrollableData? {
        // The preference is read on every call; when it is off, observers get null.
        isSubscriptionListVisible = refreshSubscriptionVisibility(context)
        if (!isSubscriptionListVisible) {
            _subscriptionsData.value = null
            return null
        }

        val data = MobileLocalNews.getPushModule().getTopicList(true)
        // A null or empty topic list also publishes null. LiveData.value must be set on the main
        // thread.
        val scrollableData = if (data != null && data.size >= 1 && isSubscriptionListVisible) {
            ScrollableData(data)
        } else null
        _subscriptionsData.value = scrollableData
        return scrollableData
    }

    fun refreshSubscriptionData(context: Context) {
        // The result is dropped; callers observe subscriptionsData.
        getSubscriptionData(context)
    }

    fun refreshSubscriptionVisibility(context: Context): Boolean {
        val prefs = MobileLocalNews.getSharedPreferences(context)
        return Persistence.getShouldShowHomeScreenScroller(prefs)
    }
}
