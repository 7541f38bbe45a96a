/*
 * Collects Android Keyframes for one animated property and turns them into an ObjectAnimator. A
 * timeline starts with optional fixed keyframes at fractions 0 and 1. Frame builders then call
 * addFrame, which turns frame indices into fractions through the shared KeyFrameSceneBuilder.
 * animator puts the start keyframe first, then the added keyframes in call order, then the end
 * keyframe, and passes them to PropertyValuesHolder.ofKeyframe.
 */
package com.obdaro.android.tools.animation

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.Interpolator

abstract class TimelineBuilder private constructor(private val master : KeyFrameSceneBuilder, private val startFrame : Keyframe?, private val endFrame : Keyframe?) {
    private val keyframes = mutableListOf<Keyframe>()

    fun animator(target: Any, property: String) : ObjectAnimator {
        val keys = createKeyList()
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofKeyframe(property, *keys))
    }

    /**
     * The start keyframe is always added, and the end keyframe only when endFrame is not NO_FRAME.
     * Keyframes are appended in call order and never sorted, so callers have to add them in frame
     * order.
     */
    internal fun addFrame(builder: FrameBuilder<*>, startFrame: Int, endFrame: Int, interpolator: Interpolator? = null) {
        val newBegin = builder.getStartFrame(master.convertFrame(startFrame))
        //optional override the interpolator
        interpolator?.let { newBegin.interpolator = it }

        keyframes.add(newBegin)
        if (endFrame != KeyFrameSceneBuilder.NO_FRAME) {
            keyframes.add(builder.getEndFrame(master.convertFrame(endFrame)))
        }
    }

    /**
     * Works on a fresh list each time, so calling animator repeatedly never stacks the start and
     * end keyframes into the stored list. For example, a fixed start, two added keyframes and a
     * fixed end give four keyframes with fractions 0, …, 1.
     */
    private fun createKeyList() : Array<Keyframe> {
        val keys = mutableListOf<Keyframe>()
        keys.addAll(keyframes)
        startFrame?.let { keys.add(0, it) }
        endFrame?.let { keys.add(it) }
        return keys.toTypedArray()
    }

    // define specific timeline builders for each supported type
    // this class hides the master parent to create the warning that the correct use is being used
    class IntTimeline private constructor(master: KeyFrameSceneBuilder, startFrame : Keyframe?, endFrame : Keyframe?) : TimelineBuilder(master, startFrame, endFrame) {

        internal fun at(frame: Int) : FrameBuilder.IntBuilder {
            return FrameBuilder.IntBuilder(this, frame)
        }

        companion object {
            internal fun create(master: KeyFrameSceneBuilder, startValue: Int, endValue: Int) : IntTimeline {
                // A value equal to NO_FRAME (-1) means there is no fixed keyframe at that end. So
                // -1 itself can't serve as an animated start or end value.
                val keyStart = if (startValue == KeyFrameSceneBuilder.NO_FRAME) null else Keyframe.ofInt(0.0f, startValue)
                val keyEnd = if (endValue == KeyFrameSceneBuilder.NO_FRAME) null else Keyframe.ofInt(1.0f, endValue)
                return IntTimeline(master, keyStart, keyEnd)
            }
        }
    }

    class FloatTimeline private constructor(master: KeyFrameSceneBuilder, startFrame: Keyframe?, endFrame: Keyframe?) : TimelineBuilder(master, startFrame, endFrame) {

        internal fun at(frame: Int) : FrameBuilder.FloatBuilder {
            return FrameBuilder.FloatBuilder(this, frame)
        }

        companion object {
            internal fun create(master: KeyFrameSceneBuilder, startValue: Float, endValue: Float) : FloatTimeline {
                // Uses the same rule as the int version: -1.0f is read as "no keyframe", not as a
                // value.
                val keyStart = if (startValue == KeyFrameSceneBuilder.NO_FRAME.toFloat()) null else Keyframe.ofFloat(0.0f, startValue)
                val keyEnd = if (endValue == KeyFrameSceneBuilder.NO_FRAME.toFloat()) null else Keyframe.ofFloat(1.0f, endValue)
                return FloatTimeline(master, keyStart, keyEnd)
            }
        }
    }
}
