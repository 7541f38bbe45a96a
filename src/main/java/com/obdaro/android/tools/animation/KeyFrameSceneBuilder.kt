/*
 * Holds a scene length in frames and hands out typed timelines that share it. Each timeline calls
 * convertFrame to turn a frame index into a fraction of the scene: frame 30 of 120 gives 0.25.
 */
package com.obdaro.android.tools.animation

import com.google.common.base.Preconditions

class KeyFrameSceneBuilder internal constructor(val totalFrames : Int) {

    fun ofInts(startValue: Int, endValue: Int) : TimelineBuilder.IntTimeline {
        return TimelineBuilder.IntTimeline.create(this, startValue, endValue)
    }

    fun ofFloats(startValue: Float, endValue: Float) : TimelineBuilder.FloatTimeline {
        return TimelineBuilder.FloatTimeline.create(this, startValue, endValue)
    }

    internal fun convertFrame(frame: Int) : Float {
        // Only indices 0..totalFrames-1 pass, so results lie in [0, 1) and never reach 1.0.
        // Callers must filter out NO_FRAME (-1) first.
        Preconditions.checkArgument(frame in 0..totalFrames-1, "Unable to convert frame that is outside of the scene: $frame")
        return (frame * 1.0f) / (totalFrames)
    }

    companion object {
        var NO_FRAME : Int = -1
    }
}
