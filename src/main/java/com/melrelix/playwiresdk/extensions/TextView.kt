package com.melrelix.playwiresdk.extensions

import android.view.View
import android.widget.TextView

/**
 * Sets the text to the view if it has at least a character,
 * or hides it if null or blank.
 */
internal fun TextView.setTextOrHide(text: String?) {
    // Whitespace-only text counts as blank and hides the view; GONE also frees its layout space.
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}
