package com.galrivio.util

import android.content.Context

object DensityUtil {

    /**
     * dp to pixels at the display's density, e.g. 16dp is 32px at density 2.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
