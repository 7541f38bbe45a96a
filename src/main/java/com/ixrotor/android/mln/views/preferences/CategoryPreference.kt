/*
 * A preference category that reads title size and divider flags from XML attributes at
 * construction and applies them to its view holder on each bind, after the default binding.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

class CategoryPreference : PreferenceCategory {

  val config : PreferenceConfig

  constructor(context: Context, attrs: AttributeSet?)
          : super(context, attrs) {
    config = PreferenceConfig.from(context, attrs)
  }

  constructor(c: Context) : this(c, null)

  override fun onBindViewHolder(holder: PreferenceViewHolder?) {
    super.onBindViewHolder(holder)
    config.configHolder(holder!!)
  }
}
