/*
 * Stream item carrying styled text, with an optional text colour, background colour and text-size
 * dimension resource.
 */
package com.obdaro.android.mln.app.fragment.pushsettings.text

import android.text.SpannableString
import androidx.annotation.DimenRes
import com.ixrotor.android.mln.streams.adapter.StreamData
import java.util.Random

data class TextData constructor(
	val text: SpannableString,
	val textColor: Int? = null,
	val backgroundColor: Int? = null,
	@DimenRes val textSize: Int? = null
) : StreamData {
	override fun getId(): String {
		// The random suffix makes the id differ on each call, even for equal text.
		return "${text.toString()}.${Random().nextInt()}"
	}

}
