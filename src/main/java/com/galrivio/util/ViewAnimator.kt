package com.galrivio.util

import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.util.Property
import android.view.View

object ViewAnimator {

    /**
     * Moves the view vertically from one translation (px) to another; duration 0 puts it at the
     * end at once.
     */
    @JvmStatic
    fun animateVertical(view: View, from: Int, to: Int, duration: Long, interpolator: TimeInterpolator) {
        animate(view, View.TRANSLATION_Y, from, to, duration, interpolator)
    }

    /**
     * The same horizontally.
     */
    @JvmStatic
    fun slide(view: View, from: Int, to: Int, duration: Long, interpolator: TimeInterpolator) {
        animate(view, View.TRANSLATION_X, from, to, duration, interpolator)
    }

    private fun animate(view: View, property: Property<View, Float>, from: Int, to: Int, duration: Long, interpolator: TimeInterpolator) {
        ObjectAnimator.ofFloat(view, property, from.toFloat(), to.toFloat()).apply {
            this.duration = duration
            this.interpolator = interpolator
            start()
        }
    }
}
