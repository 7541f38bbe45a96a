/*
 * Holds the values for one keyframe pair of a timeline. A typed builder stores a start and an end
 * value, then registers itself with its timeline together with its frame, the end frame and the
 * interpolator, and returns the timeline for chaining. getStartFrame and getEndFrame turn the
 * stored values into platform Keyframes at whatever fraction the caller gives.
 */
package com.obdaro.android.tools.animation

import android.animation.Keyframe
import android.view.animation.Interpolator

/**
 * Builds the keyframes of one frame of a [TimelineBuilder]: a start value at the frame and,
 * optionally, an end value at a later frame.
 */
abstract class FrameBuilder<T> internal constructor(protected val frame: Int) {
    /**
     * Both are null until value is called; the keyframe getters unwrap them with !!, so value must
     * come first.
     */
    protected var start: T? = null
    protected var end: T? = null

    abstract fun getStartFrame(fraction: Float): Keyframe

    abstract fun getEndFrame(fraction: Float): Keyframe

    class IntBuilder internal constructor(private val timeline: TimelineBuilder.IntTimeline, frame: Int) : FrameBuilder<Int>(frame) {
        /**
         * Sets the value at this frame and, with an end frame, the value there (the same value
         * if no end value is given).
         */
        fun value(start: Int, end: Int? = null, endFrame: Int = KeyFrameSceneBuilder.NO_FRAME, interp: Interpolator? = null): TimelineBuilder.IntTimeline {
            this.start = start
            // With no end value the end repeats the start; e.g. value(10) stores 10 as both start
            // and end.
            this.end = end ?: start
            // Registered only after both values are stored, so the timeline is handed a complete
            // builder.
            timeline.addFrame(this, frame, endFrame, interp)
            return timeline
        }

        override fun getStartFrame(fraction: Float): Keyframe = Keyframe.ofInt(fraction, start!!)

        override fun getEndFrame(fraction: Float): Keyframe = Keyframe.ofInt(fraction, end!!)
    }

    class FloatBuilder internal constructor(private val timeline: TimelineBuilder.FloatTimeline, frame: Int) : FrameBuilder<Float>(frame) {
        /**
         * Sets the value at this frame and, with an end frame, the value there (the same value
         * if no end value is given).
         */
        fun value(start: Float, end: Float? = null, endFrame: Int = KeyFrameSceneBuilder.NO_FRAME, interp: Interpolator? = null): TimelineBuilder.FloatTimeline {
            this.start = start
            this.end = end ?: start
            timeline.addFrame(this, frame, endFrame, interp)
            return timeline
        }

        override fun getStartFrame(fraction: Float): Keyframe = Keyframe.ofFloat(fraction, start!!)

        override fun getEndFrame(fraction: Float): Keyframe = Keyframe.ofFloat(fraction, end!!)
    }
}
