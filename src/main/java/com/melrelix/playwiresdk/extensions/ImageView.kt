package com.melrelix.playwiresdk.extensions

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * Sets the drawable to the view if it's defined,
 * or hides it if null.
 */
internal fun ImageView.setImageOrHide(drawable: Drawable?) {
    // GONE rather than INVISIBLE, so a missing image takes no layout space.
    if (drawable == null) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.setImageDrawable(drawable)
    }
}
