/*
 * Derives ad privacy signals from the stored tracking consent and from whether the compliance
 * module's policy configuration is live. It encodes them in the flag formats that each ad network
 * key expects.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence

object AdUtils {

  @JvmField val googleRDPKey = "rdp"
  const val kGoogleNpaKey = "npa"

  @JvmField val a9PrivacyKey = "aps_privacy"
  @JvmField val a9IABKey = "aps_privacy"

  @JvmField val googleIABKey = "IABUSPrivacy_String"
  @JvmField val vastIABKey = "us_privacy"

  @JvmStatic
  fun canTrack(context: Context): Boolean {
    return Persistence.getCcpaCanTrack(MobileLocalNews.getSharedPreferences(context), context)
  }

  @JvmStatic
  fun hasPolicyControlOption(): Boolean {
    return MobileLocalNews.getComplianceModule().ccpaConfig.isLive
  }

  @JvmStatic
  fun getGoogleRDPValue(context: Context): Int {
    // Returns 1 when tracking is not allowed and 0 when it is.
    return if (!canTrack(context)) 1 else 0
  }

  // Version, policy-option flag and tracking opt-out flag
  @JvmStatic
  fun getA9PrivacyString(context: Context): String {
    // With the option live and tracking allowed, this gives "1YN".
    return "1" + (if (hasPolicyControlOption()) "Y" else "N") + if (canTrack(context)) "N" else "Y"
  }

  // Version, policy-option flag, tracking opt-out flag and a trailing "Y" flag
  @JvmStatic
  fun getIABUSPrivacyString(context: Context): String {
    // With the option off and tracking denied, this gives "1NYY".
    return "1" + (if (hasPolicyControlOption()) "Y" else "N") + (if (!canTrack(context)) "Y" else "N") + "Y"
  }
}
