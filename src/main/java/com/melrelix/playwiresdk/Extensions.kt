package com.melrelix.playwiresdk

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdValue
import kotlin.math.roundToInt

/**
 * Converts dp to pixels with the context's display density.
 */
internal fun Int.dpToPx(context: Context): Int =
    (this * context.resources.displayMetrics.density).roundToInt()

/**
 * Sizes the view to the given dp.
 */
internal fun View.setSize(widthDp: Int, heightDp: Int) {
    val params = layoutParams ?: ViewGroup.LayoutParams(0, 0)
    params.width = widthDp.dpToPx(context)
    params.height = heightDp.dpToPx(context)
    layoutParams = params
}

/**
 * The paid value in currency units; GAM reports micros.
 */
internal fun AdValue.getRevenue(): Double = valueMicros / 1_000_000.0
