package com.seldedex.ma2.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat

/**
 * A loading indicator that covers a screen while its data loads; the screen shows and hides it by
 * its visibility. It takes the taps meant for what is behind it.
 */
class NautilusLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        addView(
            ProgressBar(context).apply { isIndeterminate = true },
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        setBackgroundColor(ContextCompat.getColor(context, R.color.ma2_view_loading_background))
        isClickable = true
        isFocusable = true
    }
}
