/*
 * A dialog whose single stored colour drives three 0–255 seek bars, a six-digit hex field and a
 * swatch. Every change, whether from a bar, the hex text or setColor, goes through update. update
 * stores the colour and rewrites all the views while the updating flag mutes their listeners, so
 * one edit never re-enters update. The Set button passes the stored colour to the listener, and
 * setListener and setColor return the dialog for chaining.
 */
package com.obdaro.android.tools

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import com.obdaro.android.mln.R

/**
 * A dialog to pick an opaque colour with red, green and blue seek bars or its hex value; the bars,
 * the hex text and the swatch stay in sync. "Set" hands the colour to the listener, which
 * dismisses the dialog itself.
 */
class ColorPicker(context: Context) : Dialog(context) {

    interface OnColorSelected {
        fun onColorSelected(color: Int)
    }

    private var listener: OnColorSelected? = null
    /**
     * Starts as opaque black and always has full alpha, because every path builds it with
     * Color.rgb.
     */
    private var color: Int = Color.BLACK
    /** Set while views are being updated, so their own change callbacks are ignored. */
    private var updating = false

    private val red: SeekBar
    private val green: SeekBar
    private val blue: SeekBar
    private val hexEdit: EditText
    private val swatch: View

    init {
        setContentView(R.layout.dialog_color_picker)
        // The layout must contain all five ids; a missing one throws here, in the constructor.
        red = findViewById<SeekBar>(R.id.picker_red_seek)!!
        green = findViewById<SeekBar>(R.id.picker_green_seek)!!
        blue = findViewById<SeekBar>(R.id.picker_blue_seek)!!
        hexEdit = findViewById<EditText>(R.id.picker_hex_edit)!!
        swatch = findViewById<View>(R.id.picker_swatch)!!

        val seekListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!updating) {
                    // Reads all three bars, not just the one that moved, so the colour is rebuilt
                    // from their current positions; e.g. red 255, green 128 and blue 0 give hex
                    // FF8000.
                    update(Color.rgb(red.progress, green.progress, blue.progress))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        listOf(red, green, blue).forEach {
            it.max = 255
            it.setOnSeekBarChangeListener(seekListener)
        }
        hexEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only a full six-digit value changes the colour.
                val hex = s?.toString().orEmpty()
                // Shorter text typed along the way is ignored and the last colour stays. Text that
                // is not hex parses to null and is ignored too.
                if (!updating && hex.length == 6) {
                    // Six hex digits fit in 24 bits, so the parse cannot overflow, and rgb adds
                    // full alpha.
                    hex.toIntOrNull(16)?.let { update(Color.rgb(Color.red(it), Color.green(it), Color.blue(it))) }
                }
            }
        })
        findViewById<Button>(R.id.picker_set_color)!!.setOnClickListener { listener?.onColorSelected(color) }
        // The first sync makes the views show black before any setColor.
        update(color)
    }

    fun setListener(listener: OnColorSelected?): ColorPicker {
        this.listener = listener
        return this
    }

    /**
     * Shows the colour, without its alpha.
     */
    fun setColor(color: Int): ColorPicker {
        update(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)))
        return this
    }

    private fun update(newColor: Int) {
        color = newColor
        updating = true
        try {
            red.progress = Color.red(newColor)
            green.progress = Color.green(newColor)
            blue.progress = Color.blue(newColor)
            // The mask drops the alpha byte, so exactly six upper-case digits are written; e.g.
            // 0xFF1A2B3C gives 1A2B3C.
            val hex = String.format("%06X", newColor and 0xFFFFFF)
            // Rewriting only on a difference leaves typed text alone when it already matches, e.g.
            // FF8000; lower-case input is rewritten in upper case.
            if (hexEdit.text.toString() != hex) {
                hexEdit.setText(hex)
            }
            swatch.setBackgroundColor(newColor)
        } finally {
            // The finally block clears the flag even if a view throws, so later edits still update
            // the colour.
            updating = false
        }
    }
}
