/*
 * Builds one non-persistent RadioPreference per option name and keeps them mutually exclusive
 * while tracking the chosen option value. Each preference sends its changes to the group. The
 * group maps the preference key back to its value, checks only the matching preference through
 * setValue, and calls onChange only when the value differs from the previous one. Calling setValue
 * directly never triggers onChange.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import androidx.preference.Preference

class RadioPreferenceGroup<T>(context: Context, val options: Map<String, T>)
: Preference.OnPreferenceChangeListener {

  var selectedValue: T? = null
    private set
  val preferences = options.map { (name, value) ->
    RadioPreference(context).apply {
      title = name
      this.key = name
      isPersistent = false
      onPreferenceChangeListener = this@RadioPreferenceGroup
    }
  }

  var onChange : ((T) -> Unit)? = null

  fun setValue(value: T) {
    if (selectedValue == value) return
    // This finds the option key by comparing values. singleOrNull throws here when no option holds
    // the value and also when two names map to the same value.
    val key = options.filter { (_, optionValue) ->
      optionValue == value
    }.map {(optionKey, _) ->
      optionKey
    }.singleOrNull() ?: throw IllegalStateException("Unable to find key for value $value : ${options.keys}")
    preferences.forEach {
      it.isChecked = (it.key == key)
    }
    selectedValue = value
  }

  fun config(config : (RadioPreference) -> Unit) {
    preferences.forEach {
      config(it)
    }
  }

  override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
    val previousValue = selectedValue
    val newV = options.getValue(preference.key)
    setValue(newV)
    if (previousValue != newV) {
      onChange?.invoke(newV)
    }
    // the checked state is already applied by setValue
    return false
  }
}
