package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/** Smooth scroller of the verse list; a larger duration scrolls more slowly. */
class ScaledLayoutManager(private val duration: Int, context: Context) : LinearSmoothScroller(context) {

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
        duration.toFloat() / displayMetrics.densityDpi
}
