package com.melrelix.playwiresdk.ads.view.nativead

import android.view.ViewGroup

/**
 * Renders a network's native ad into the factory's content view inside the container.
 */
interface NativeRenderer {
    fun render(container: ViewGroup, ad: Any, factory: PWNativeViewFactory, nativeView: PWNativeView)
    fun destroy()
}
