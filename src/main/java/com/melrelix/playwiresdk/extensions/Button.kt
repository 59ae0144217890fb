package com.melrelix.playwiresdk.extensions

import android.view.View
import android.widget.Button

/**
 * Sets the text to the view if it has at least a character,
 * or hides it if null or blank.
 */
internal fun Button.setTextOrHide(text: String?) {
    // Whitespace-only text counts as blank and hides the button; GONE also frees its layout space.
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}
