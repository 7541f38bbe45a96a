/*
 * A custom view for the audio panel. Callers push state into it through setters, and it forwards
 * taps and seeks to the listeners they install. slideAmount, usually animated, moves the whole
 * panel vertically by a fraction of its own height.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.databinding.ViewAudioDashboardBinding
import com.squareup.picasso.Picasso

/**
 * The audio dashboard panel (layout view_audio_dashboard): station image, title and author, the
 * previous / play-pause / next buttons and a seek bar with elapsed and remaining time. It slides
 * down from the top; [slideAmount] runs from 0 (hidden above) to 1 (fully shown).
 */
class AudioDashboardViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Inflated into this LinearLayout, so the layout's children become direct children.
     */
    private val binding: ViewAudioDashboardBinding

    private var hasNext = false
    private var hasPrevious = false
    private var imageUrl: String? = null

    /** 0 = hidden (moved up by its own height), 1 = shown; driven by an ObjectAnimator. */
    var slideAmount: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 1f)
            applySlide()
        }

    /**
     * Starts with no neighbours, in paused mode and with a locked timeline until the first state
     * arrives.
     */
    init {
        orientation = VERTICAL
        binding = ViewAudioDashboardBinding.inflate(LayoutInflater.from(context), this)
        // The seek bar takes the app-wide tint colour.
        val tint = ColorStateList.valueOf(MobileLocalNews.getAppThemeTinter().color)
        binding.seekBar.progressTintList = tint
        binding.seekBar.thumbTintList = tint
        setHasNext(false)
        setHasPrevious(false)
        setPlayModePaused()
        setPositionEnabled(false)
    }

    /**
     * Before layout the height is 0, so any earlier slide placed nothing. This applies the slide
     * again with the real height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applySlide()
    }

    private fun applySlide() {
        // Example: height 200 and slideAmount 0.25 give translationY -150, so three quarters is
        // hidden above.
        translationY = -(1f - slideAmount) * height
    }

    /**
     * One listener serves all three buttons; it tells them apart by the clicked view.
     */
    fun setControlListener(listener: OnClickListener?) {
        binding.prevButton.setOnClickListener(listener)
        binding.playButton.setOnClickListener(listener)
        binding.nextButton.setOnClickListener(listener)
    }

    fun setSeekBarListener(listener: SeekBar.OnSeekBarChangeListener?) {
        binding.seekBar.setOnSeekBarChangeListener(listener)
    }

    /**
     * A missing neighbour both disables its button and swaps in the grey icon.
     */
    fun setHasNext(hasNext: Boolean) {
        this.hasNext = hasNext
        binding.nextButton.isEnabled = hasNext
        binding.nextButton.setImageResource(if (hasNext) R.drawable.ic_skip_next_white else R.drawable.ic_skip_next_grey)
    }

    fun setHasPrevious(hasPrevious: Boolean) {
        this.hasPrevious = hasPrevious
        binding.prevButton.isEnabled = hasPrevious
        binding.prevButton.setImageResource(if (hasPrevious) R.drawable.ic_skip_previous_white else R.drawable.ic_skip_previous_grey)
    }

    fun setPlayModeLoading() {
        // INVISIBLE rather than GONE keeps the button's space, so the spinner takes its place
        // without the layout shifting.
        binding.audioLoadingSpinner.visibility = View.VISIBLE
        binding.playButton.visibility = View.INVISIBLE
    }

    fun setPlayModePlaying() {
        binding.audioLoadingSpinner.visibility = View.GONE
        binding.playButton.visibility = View.VISIBLE
        binding.playButton.setImageResource(R.drawable.ic_pause_white)
    }

    fun setPlayModePaused() {
        binding.audioLoadingSpinner.visibility = View.GONE
        binding.playButton.visibility = View.VISIBLE
        binding.playButton.setImageResource(R.drawable.ic_play_white)
    }

    /** A disabled timeline (live streams, unknown duration) hides the times and locks the bar. */
    fun setPositionEnabled(enabled: Boolean) {
        binding.seekBar.isEnabled = enabled
        val timeVisibility = if (enabled) View.VISIBLE else View.INVISIBLE
        binding.videoElapsedTime.visibility = timeVisibility
        binding.videoRemainingTime.visibility = timeVisibility
        // Resets the bar so an old position does not linger while locked.
        if (!enabled) binding.seekBar.progress = 0
    }

    fun updatePosition(positionMs: Int, durationMs: Int) {
        // A negative duration counts as 0. The position is then clamped into 0..duration, so -5
        // becomes 0 and 200000 in a 180000 duration becomes 180000.
        val duration = durationMs.coerceAtLeast(0)
        val position = positionMs.coerceIn(0, duration)
        binding.seekBar.max = duration
        binding.seekBar.progress = position
        // Times are whole seconds. Example: position 65000 of 180000 reads "01:05" elapsed and
        // "-01:55" remaining.
        binding.videoElapsedTime.text = DateUtils.formatElapsedTime(position / 1000L)
        binding.videoRemainingTime.text = "-" + DateUtils.formatElapsedTime((duration - position) / 1000L)
    }

    /**
     * The bar's progress, in milliseconds, since max was set to the duration.
     */
    fun getSeekPosition(): Int = binding.seekBar.progress

    fun setTitle(title: String?) {
        binding.audioTitle.text = title
    }

    /** The line above the title; without an author it reads "Streaming". */
    fun setAuthor(author: String?) {
        if (author.isNullOrEmpty()) {
            binding.decorationText.setText(R.string.streaming)
        } else {
            binding.decorationText.text = author
        }
    }

    fun setStationImage(url: String?) {
        // The same url is skipped, so repeated metadata does not restart the load.
        if (url == imageUrl) return
        imageUrl = url
        // Cancelling first stops an older, slower load from landing over the new image.
        Picasso.get().cancelRequest(binding.stationImage)
        if (url.isNullOrEmpty()) {
            binding.stationImage.setImageResource(R.drawable.image_placeholder)
        } else {
            Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(binding.stationImage)
        }
    }
}
