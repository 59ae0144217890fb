package com.melrelix.playwiresdk.extensions

import android.view.View

import androidx.core.view.ViewCompat

import kotlin.math.roundToInt

/**
 * Returns the view's id if defined, or generates a new one if it didn't have one.
 */
internal fun View.getOrGenerateId(): Int {
    // An existing id is never replaced; only a view with NO_ID gets a generated one.
    if (this.id == View.NO_ID) {
        this.id = View.generateViewId()
    }
    return this.id
}

/**
 * Assigns an aspect ratio to the view, based on the view's width.
 */
internal fun View.applyAspectRatio(aspectRatio: Float?) {
    // A null, zero or negative ratio leaves the view unchanged.
    if (aspectRatio == null || aspectRatio <= 0) return

    if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
        // View is not measured yet, wait for the layout.
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // Removed first so the adaptation runs once, on the first layout pass.
                v.removeOnLayoutChangeListener(this)
                handleAspectRatioAdaptation(aspectRatio)
            }
        })
    } else {
        // View is measured, proceed with aspect ratio adaptation.
        handleAspectRatioAdaptation(aspectRatio)
    }
}

private fun View.handleAspectRatioAdaptation(aspectRatio: Float) {
    // A zero width gives no usable height. Example: width 320 and ratio 1.6 give height 200.
    if (width > 0) {
        // The height must based on aspectRatio and the view's width.
        val newHeight = (width / aspectRatio).roundToInt()

        // An unchanged height is skipped to avoid a needless relayout.
        if (layoutParams.height != newHeight) {
            // Post the change instead of applying it during layout.
            post {
                layoutParams?.height = newHeight
                // Reassigning layoutParams makes the view apply the new height.
                layoutParams = layoutParams
            }
        }
    }
}
