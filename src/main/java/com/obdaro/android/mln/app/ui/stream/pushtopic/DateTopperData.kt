/*
 * Stream item holding a date heading and a notification count. getId appends the date's epoch
 * seconds to dataId, so one dataId gives a distinct id per date.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.ixrotor.android.mln.streams.adapter.StreamData
import org.threeten.bp.ZonedDateTime

data class DateTopperData(private val dataId: String,
                          val zonedDateTime: ZonedDateTime,
                          val notificationsNumber: Int) : StreamData {
  override fun getId(): String {
    return dataId + "." + zonedDateTime.toEpochSecond()
  }
}
