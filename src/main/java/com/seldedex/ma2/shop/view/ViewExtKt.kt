/*
 * Runs a block once, on the first global layout pass where the receiver view has nonzero measured
 * width and height.
 */
package com.seldedex.ma2.shop.view

import android.view.View
import android.view.ViewTreeObserver

/**
 * viewを書くクラスのGlobalLayoutを検知して、計測済み viewに対して、計測完了時に処理を実行する。
 */
public fun <T:View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                // Removing the listener first stops later layout passes from repeating the block.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
