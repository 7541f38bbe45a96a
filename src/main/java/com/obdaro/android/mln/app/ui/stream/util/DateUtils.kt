/*
 * Turns epoch milliseconds, Instants and ZonedDateTimes into display strings, using the device's
 * default time zone throughout. formatElapsedTime picks a relative phrase for times within the
 * last day and a date pattern for older ones. formatNotificationDateTopper chooses between a today
 * header, a yesterday header and getFullDate. The constants hold seconds per unit, which the
 * elapsed-time arithmetic divides by.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.res.Resources

import com.obdaro.android.mln.R

import java.util.Locale

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

object DateUtils {
    private const val ONE_DAY_IN_SECONDS = 24 * 60 * 60
    private const val ONE_HOUR_IN_SECONDS = 60 * 60
    private const val ONE_MINUTE_IN_SECONDS = 60
    private const val ONE_SECOND_IN_MS = 1000

    @JvmStatic
    fun formatElapsedTime(resources: Resources, dateEpoch: Long): String {
        val curTimeMs = System.currentTimeMillis()
        var elapsedSeconds = (curTimeMs - dateEpoch) / ONE_SECOND_IN_MS
        // Whole elapsed days, floored. For example, 90,000 s gives 1 and selects the yesterday
        // pattern, and 3 days gives "EEE h:mm a".
        val elapsedDays = Math.floor(elapsedSeconds / ONE_DAY_IN_SECONDS.toDouble()).toInt()

        // 0 means no date and yields an empty string. Any other value below 1, and any value at or
        // after the current time, falls through to the future string.
        return if (dateEpoch == 0L) {
            ""
        } else if (1 <= dateEpoch && dateEpoch < curTimeMs) {
            when {
                elapsedDays > 0 -> {
                    val dateFormatStr = when (elapsedDays) {
                        // The localized word is wrapped in single quotes so the formatter prints
                        // it literally instead of reading its letters as pattern fields.
                        1 -> "'" + resources.getString(R.string.date_format_yesterday) + "' h:mm a"
                        in 2..7 -> "EEE h:mm a"
                        else -> "MM/dd/yyyy"
                    }

                    DateTimeFormatter.ofPattern(dateFormatStr).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(dateEpoch))
                }

                // Within the first minute the text is "now". Exactly 60 s also lands here because
                // this branch is checked first.
                0 <= elapsedSeconds && elapsedSeconds <= ONE_MINUTE_IN_SECONDS -> resources.getString(R.string.date_format_now)
                elapsedSeconds <= ONE_HOUR_IN_SECONDS && ONE_MINUTE_IN_SECONDS <= elapsedSeconds -> {
                    // Floored minutes, so 150 s gives 2 minutes ago. Anything over 3,600 s and
                    // under a day falls to hours, so 7,200 s gives 2.
                    val elapsedMinutes = Math.floor(elapsedSeconds / ONE_MINUTE_IN_SECONDS.toDouble()).toInt()
                    resources.getQuantityString(R.plurals.date_format_minutes_ago, elapsedMinutes, elapsedMinutes)
                }

                else -> {
                    val elapsedHours = Math.floor(elapsedSeconds / ONE_HOUR_IN_SECONDS.toDouble()).toInt()
                    resources.getQuantityString(R.plurals.date_format_hours_ago, elapsedHours, elapsedHours)
                }
            }
        } else {
            resources.getString(R.string.date_format_the_future)
        }
    }

    @JvmStatic
    fun getFullDate(dateEpoch: Instant): String {
        // Full month name followed by a two-digit day, in the default locale and zone.
        return DateTimeFormatter.ofPattern("MMMM dd")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(dateEpoch)
    }

    @JvmStatic
    fun getTimeOfDay(dateEpoch: Long): String {
        // 12-hour clock with an AM/PM marker, in the default locale and zone.
        return DateTimeFormatter.ofPattern("h:mm a")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(dateEpoch))
    }

    /**
     * Format: TODAY .. YESTERDAY .. November 07 etc..
     *
     * @param zonedDateTime
     * @return `String`
     */
    @JvmStatic
    fun formatNotificationDateTopper(resources: Resources, zonedDateTime: ZonedDateTime): String {
        // Midnight at the start of today in the system zone. isEqual and isAfter compare instants,
        // so the argument's own zone does not change the result, and future times count as today.
        val today = Instant.now().atZone(ZoneOffset.systemDefault()).truncatedTo(ChronoUnit.DAYS)
        val yesterday = today.minus(1, ChronoUnit.DAYS)

        return when {
            zonedDateTime.isEqual(today) || zonedDateTime.isAfter(today) -> resources.getString(R.string.date_format_today).uppercase(Locale.getDefault())
            zonedDateTime.isEqual(yesterday) || (zonedDateTime.isAfter(yesterday)) -> resources.getString(R.string.date_format_yesterday).uppercase(Locale.getDefault())
            else -> getFullDate(zonedDateTime.toInstant()) // Dates before yesterday are shown as the full date, e.g. November 07
        }
    }
}
