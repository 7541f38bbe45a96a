/*
 * A switch preference that parses title size and divider flags from its XML attributes once, then
 * applies them to the view holder each time it is bound, after the standard switch binding.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreference

class ConfigurableSwitchPreference : SwitchPreference {

    val config: PreferenceConfig

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        config = PreferenceConfig.from(context, attrs)
    }

    constructor(c: Context) : this(c, null)

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder!!)
        config.configHolder(holder)
    }

}
