package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder
import com.ixrotor.android.mln.views.R

/**
 * This class is essentially a CheckBoxPreference with a radio widget and multiline title enabled
 */
class RadioPreference @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle : Int = R.attr.preferenceStyle
) : CheckBoxPreference(context, attrs, defStyle) {

  private val config : PreferenceConfig
  init {
    // The radio widget layout replaces the checkbox one; the checked state logic stays that of
    // CheckBoxPreference.
    widgetLayoutResource = R.layout.preference_widget_radio
    config = PreferenceConfig.from(context, attrs)
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder?) {
    super.onBindViewHolder(holder)
    // Extra configuration from the XML attributes is applied after the default binding so it can
    // override it.
    config.configHolder(holder!!)

    // create multiple lines for title view
    (holder.findViewById(android.R.id.title) as? TextView)?.let {
      it.isSingleLine = false
      // Long option titles wrap to at most three lines instead of being cut to one.
      it.maxLines = 3
    }
  }

}
