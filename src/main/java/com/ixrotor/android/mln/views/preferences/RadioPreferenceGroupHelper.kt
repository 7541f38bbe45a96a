/*
 * Collects RadioPreferences through a Builder, each paired with a value. A preference is either
 * found by string-resource key or created and added to a group. Adding one checks it when its
 * value equals startValue, and build copies the collected list and map. The helper then requires
 * exactly one checked preference, and each click moves the check to the clicked preference and
 * passes its value to the listener.
 */
package com.ixrotor.android.mln.views.preferences

import androidx.annotation.StringRes
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager

class RadioPreferenceGroupHelper<VALUE>(
  prefList: List<RadioPreference>,
  val valueMap: Map<String, VALUE>,
  val listener: ((VALUE) -> Unit)?
)
: Preference.OnPreferenceClickListener {

  class Builder<VALUE>(
    val manager: PreferenceManager,
    val startValue: VALUE
  ) {
    private val preferenceList = mutableListOf<RadioPreference>()

    private val valueMap = mutableMapOf<String, VALUE>()

    private val context by lazy { manager.context }

    fun find(@StringRes id: Int, value: VALUE) : Builder<VALUE> {
      val stringKey = context.getString(id)
      val preference = manager.findPreference<Preference>(stringKey) as? RadioPreference
          ?: throw IllegalStateException("Unable to find preference with key $stringKey")
      return add(preference, value)
    }

    fun create(
      screen: PreferenceGroup,
      key: String,
      value: VALUE,
      config: (RadioPreference) -> Unit
    ) : Builder<VALUE> {
      val preference = RadioPreference(context)
      // config runs before the key is assigned, so any key it sets is overwritten.
      config(preference)
      preference.key = key
      screen.addPreference(preference)
      return add(preference, value)
    }

    fun add(preference: RadioPreference, value: VALUE) : Builder<VALUE> {
      // Values are stored by preference key, so a second preference with the same key would make
      // its value unreachable.
      if (valueMap.containsKey(preference.key)) {
        throw IllegalStateException("Unable to add a radio preference with already defined key ${preference.key}")
      }
      preferenceList.add(preference)
      valueMap[preference.key] = value
      // If two added values equal startValue, both end up checked and the helper's init throws.
      preference.isChecked = (value == startValue)

      return this
    }

    fun build(listener: ((VALUE) -> Unit)? = null)
        = RadioPreferenceGroupHelper(ArrayList(preferenceList), HashMap(valueMap), listener)
  }

  var selectedPreference : RadioPreference
    private set

  init {
    // This throws when zero or several preferences are checked, for example when no added value
    // equals startValue.
    selectedPreference = prefList.singleOrNull { it.isChecked }
        ?: throw IllegalStateException("One and only one preference needs to be checked")
    prefList.forEach { it.onPreferenceClickListener = this }
  }

  fun getSelectedValue() : VALUE {
    return valueMap[selectedPreference.key] ?:
        throw IllegalStateException("No value was specified for selected key ${selectedPreference.key}")
  }

  /**
   * Clicking the already selected preference unchecks and rechecks it and still calls the
   * listener.
   */
  override fun onPreferenceClick(preference: Preference?): Boolean {
    selectedPreference.isChecked = false
    selectedPreference = preference as RadioPreference
    selectedPreference.isChecked = true
    listener?.invoke(getSelectedValue())
    return true
  }
}
