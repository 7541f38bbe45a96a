/*
 * Fetches a channel's current weather conditions and its most important active alert, then merges
 * them into one AlertConditions value delivered to a listener on the Android main thread. Impl
 * zips the two service requests, and parse turns any missing condition field into a ServiceError.
 * Only one request is held at a time: a new request or cancel unsubscribes the previous one, so a
 * stale result never reaches a listener.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import com.obdaro.mlndata.weather.service.util.Alerts

import kotlin.math.roundToInt

import org.threeten.bp.ZonedDateTime

import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

interface WeatherAlertConditionsInteractor {

	fun requestAlertConditions(channelId: String, listener: OnAlertConditions)

	fun cancel()

	interface OnAlertConditions {

		fun onAlertConditions(alertConditions: AlertConditions?)
	}

	sealed class AlertConditions {

        /** Failed to retrieve data from the service, or the response was incomplete */
		data class ServiceError(val message: String?) : AlertConditions()

        /** Conditions and an alert title, if present */
		data class Result(val updateTime: Long, val description: String, val icon: String, val alertTitle: String?, private val fahrenheit: Int, private val celsius: Int) : AlertConditions() {

			/**
			 * Both temperatures are stored already rounded, so switching units needs no new
			 * request.
			 */
			fun getTemp(units: WeatherService.Units): Int {
				return when (units) {
					WeatherService.Units.IMPERIAL -> fahrenheit
					WeatherService.Units.METRIC   -> celsius
				}
			}
		}
	}

	class Impl(private val service: WeatherService) : WeatherAlertConditionsInteractor {

		/**
		 * The in-flight zipped request; null when idle or after cancel.
		 */
		private var subscription: Subscription? = null

		override fun cancel() {
			subscription?.unsubscribe()
			subscription = null
		}

		override fun requestAlertConditions(channelId: String, listener: OnAlertConditions) {
			// Drops any earlier request first, so its result cannot reach this or an earlier
			// listener.
			subscription?.unsubscribe()
			// The alert chain keeps unexpired alerts of MODERATE severity or higher, scan folds
			// them with GET_MOST_IMPORTANT and last takes the final winner. Failures in this chain
			// become AlertHolder(null) through onErrorReturn, so the conditions still arrive
			// without an alert title.
			subscription = Single.zip(service.getCurrentConditions(channelId).toSingle(),
					service.getAlertsForChannel(channelId)
							.filter(Alerts.filterExpiredAlerts(ZonedDateTime.now()))
							.filter(Alerts.filterMinimumSeverity(AlertSeverity.MODERATE))
							.scan(Alerts.GET_MOST_IMPORTANT)
							.last()
							.map { AlertHolder(it.title) }
							.switchIfEmpty(Observable.just(AlertHolder(null)))
							.toSingle()
							.onErrorReturn { error: Throwable ->
                                if (error !is NoSuchElementException) {
                                    // In RxJava 1, last on an empty stream fails with
                                    // NoSuchElementException, which simply means no alert, so it
                                    // is not logged.
                                    Timber.w(error, "Failure while attempting to get alerts")
                                }
                                AlertHolder(null)
                            },
					{ weather: CurrentCondition, alert: AlertHolder -> parse(weather, alert) })
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe({ alert: AlertConditions -> listener.onAlertConditions(alert) }) { error: Throwable ->
						Timber.w(error, "Error when requesting alert conditions")
						// Reached when the conditions request fails; the listener gets a
						// ServiceError carrying the throwable's message.
						listener.onAlertConditions(AlertConditions.ServiceError(error.message))
					}
		}

		private fun parse(conditions: CurrentCondition, alert: AlertHolder): AlertConditions {
			val time = conditions.getTimestamp()?.getEpoch()
			val description = conditions.getConditions()?.getLabel()
			val icon = conditions.getConditions()?.getIcon()?.getUrl()
			// roundToInt rounds half up, so 71.5 becomes 72 and 71.4 becomes 71.
			val fahrenheit: Int? = conditions.getTemperature()?.getFahrenheitTemp()?.roundToInt()
			val celsius: Int? = conditions.getTemperature()?.getCelsiusTemp()?.roundToInt()
			// A null in any of the five fields makes the whole response a ServiceError, even when
			// an alert title was found.
			return if ((time == null) ||
					(description == null) ||
					(icon == null) ||
					(fahrenheit == null) ||
					(celsius == null)) {
				AlertConditions.ServiceError("Invalid response, missing required field")
			} else {
				AlertConditions.Result(time,
						description,
						icon,
						alert.alertTitle,
						fahrenheit,
						celsius)
			}
		}

		/**
		 * Wraps the title so a missing alert can travel through the Single as a real value.
		 */
		private data class AlertHolder(val alertTitle: String?)
	}
}
