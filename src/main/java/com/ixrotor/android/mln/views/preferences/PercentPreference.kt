/*
 * Keeps a whole-number percentage from 0 to 100 as a persisted int and edits it through a seek bar
 * and a text label that must exist in the bound layout. The value property converts to and from a
 * 0..1 fraction. Each path that changes the int refreshes the bar or the label through syncSeekBar
 * or updateText.
 */
package com.ixrotor.android.mln.views.preferences

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.R

class PercentPreference : Preference, SeekBar.OnSeekBarChangeListener {

  val config : PreferenceConfig
  /**
   * Percent as a whole number, so a value of 0.25 is stored here as 25.
   */
  private var internalValue = 0
  private var textView: TextView? = null
  private var seekBar: SeekBar? = null
  var listener: OnPercentChangedListener? by WeakRef(null)


  constructor(
          context: Context,
          attrs: AttributeSet?,
          defStyle: Int)
          : super(context, attrs, defStyle) {
    config = PreferenceConfig.from(context, attrs)
  }

  constructor(context: Context, attrs: AttributeSet?)
          : this(context, attrs, R.attr.seekBarPreferenceStyle)

  constructor(c: Context) : this(c, null, R.attr.seekBarPreferenceStyle)

  var value: Float
    get() = internalValue.toFloat() / 100
    set(percent) {
      // Truncates: 0.257 becomes 25, so reading value back gives 0.25.
      internalValue = (percent * 100).toInt()
      syncSeekBar()
    }

  override fun onBindViewHolder(holder: PreferenceViewHolder?) {
    super.onBindViewHolder(holder)
    config.configHolder(holder!!)

    val bar = (holder.findViewById(R.id.seekbar) as? SeekBar)
            ?: throw IllegalStateException(
                    "unable to bind percent preference to viewholder without a R.id.seekbar seekbar")

    textView = (holder.findViewById(R.id.seekbar_value) as? TextView)
            ?: throw IllegalStateException(
                    "Unable to bind percent preference to viewholder without a R.id.seekbar_value text view")

    // Fixing max at 100 makes seek bar progress equal internalValue one to one.
    bar.max = 100
    bar.keyProgressIncrement = 1
    bar.setOnSeekBarChangeListener(this)
    seekBar = bar

    // Pushes any value set before the view existed onto the new bar and label.
    syncSeekBar()
  }

  override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
    // When not restoring, the default from onGetDefaultValue becomes the value; that default is
    // read as an int with 0 as its fallback.
    internalValue =
            if (restoreValue)
              // A missing or non-Int default falls back to 0 when restoring the persisted value.
              getPersistedInt(defaultValue as? Int ?: 0)
            else
              defaultValue as Int
    syncSeekBar()
  }

  override fun onGetDefaultValue(a: TypedArray?, index: Int): Any {
    return a!!.getInt(index, 0)
  }

  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    // Tracks every progress change but stores it and notifies the listener only when the drag ends.
    internalValue = progress
    updateText()
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {}

  override fun onStopTrackingTouch(seekBar: SeekBar?) {
    persistInt(internalValue)
    val l = listener
    if (l != null) {
      l.onPercentChanged(this, value)
    }
  }

  private fun syncSeekBar() {
    if (seekBar != null) {
      seekBar!!.progress = internalValue
    }
    updateText()
  }

  private fun updateText() {

    val text = context.getString(
            R.string.percent_preference_format,
            internalValue
    )

    textView?.let {
      // Skips assigning an identical string, since this runs on every progress change.
      if (text != it.text) {
        it.text = text
      }
    }
  }

  interface OnPercentChangedListener {
    fun onPercentChanged(
            preference: PercentPreference?,
            percent: Float)
  }

}
