/*
 * Records which app the user picked from a share sheet as an analytics event. The chooser reports
 * the chosen component here, and the receiver maps its package name to a share event type before
 * passing it to TrackEventUseCase; when no package name is present, nothing is tracked.
 */
package com.obdaro.android.mln.content.navigation

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import com.obdaro.android.mln.analytics.usecases.CustomEventDataMapper
import com.obdaro.android.mln.analytics.usecases.TrackEventUseCase

 class ShareEventReceiver : BroadcastReceiver() {
     override fun onReceive(context: Context?, intent: Intent?) {
         // Intent.EXTRA_CHOSEN_COMPONENT is only delivered from API 22, so older devices have
         // nothing to read.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) return

         val clickedComponent = if (intent == null) {
             null
         } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             intent.getParcelableExtra(
                 Intent.EXTRA_CHOSEN_COMPONENT,
                 ComponentName::class.java
             )
         } else {
             @Suppress("DEPRECATION")
             intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
         }

         val eventType = mapPackageName(clickedComponent?.packageName) ?: return
         val eventData = CustomEventDataMapper.mapShareEvent("share", eventType)
         TrackEventUseCase().invoke(eventData)
     }

     private fun mapPackageName(packageName: String?): String? {
         if (packageName.isNullOrEmpty()) return null
         // Exact package names are checked before the Facebook substring test, so
         // "com.facebook.katana" gives "share_via_facebook" and any other non-empty package falls
         // back to "share".
         return when {
             packageName == "com.google.android.gm" || packageName == "com.microsoft.office.outlook" -> "share_via_email"
             packageName.contains("com.facebook") -> "share_via_facebook"
             packageName == "com.twitter.android" -> "share_via_twitter"
             else -> "share"
         }
     }
 }
