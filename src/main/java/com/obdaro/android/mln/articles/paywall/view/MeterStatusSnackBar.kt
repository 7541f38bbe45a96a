/*
 * Builds a meter status message from a MeterStatus and shows it with a call-to-action button on
 * the given FloatingSnackbar. The string resource may hold HTML markup, which is rendered before
 * display.
 */
package com.obdaro.android.mln.articles.paywall.view

import android.content.Context
import androidx.core.text.HtmlCompat
import com.obdaro.android.mln.R
import com.obdaro.paywall.meter.MeterStatus
import com.ixrotor.android.mln.views.utils.FloatingSnackbar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MeterStatusSnackBar {

    @JvmStatic
    fun show(context: Context, snackbar: FloatingSnackbar, meterStatus: MeterStatus) {
        // Remaining articles, not those read: limit 10 with count 3 gives 7.
        val count = meterStatus.limit - meterStatus.count
        val limit = meterStatus.limit
        val format = SimpleDateFormat("MM/dd/yyy", Locale.getDefault())
        // The reset Instant is converted to a Date through epoch milliseconds and formatted in the
        // default locale.
        val reset = format.format(Date(meterStatus.reset.toEpochMilli()))
        val message = context.getString(R.string.paywall_meter_status, count, limit, reset)
        // Legacy mode turns the resource's HTML tags into styled text for the snackbar.
        val htmlMessage = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
        val buttonText = context.getString(R.string.paywall_meter_cta)

        snackbar.show(htmlMessage, buttonText)
    }
}
