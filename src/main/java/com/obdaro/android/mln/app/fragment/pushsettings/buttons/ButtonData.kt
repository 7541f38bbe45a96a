/*
 * Describes one button row in the push-settings list as stream data. It carries the button's
 * label, the Purpose that pressing it signals, and an index used in the row's id.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.buttons

import android.content.Context
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.streams.adapter.StreamData

data class ButtonData(
 val text: String,
 val purpose: Purpose,
 val index: Int
) : StreamData {
  /**
   * Joins purpose and index, so ENABLE_PUSH with index 2 gives "ENABLE_PUSH.2", and rows that
   * share a purpose stay distinct.
   */
  override fun getId(): String {
    return purpose.name + "." + index
  }

  enum class Purpose {
    ENABLE_PUSH
  }

  companion object {
    @JvmStatic
    fun getPushButton(context: Context, index: Int) =
        ButtonData(context.getString(R.string.button_push_enable_text), Purpose.ENABLE_PUSH, index)
  }
}
