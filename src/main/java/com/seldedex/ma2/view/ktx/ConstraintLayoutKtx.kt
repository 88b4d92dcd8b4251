package com.seldedex.ma2.view.ktx

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Gives [view] (a child of this layout whose width its constraints set) the height
 * width × [ratio]; [ratio] is height / width, as the API's image aspect ratios are.
 */
fun ConstraintLayout.applyHorizontalBaseDimensionRatio(view: View, ratio: Float) {
    applyDimensionRatio(view, "H,1:$ratio")
}

/**
 * Gives [view] (a child of this layout whose height its constraints set) the width
 * height ÷ [ratio]; [ratio] is height / width, as the API's image aspect ratios are.
 */
fun ConstraintLayout.applyVerticalBaseDimensionRatio(view: View, ratio: Float) {
    applyDimensionRatio(view, "W,1:$ratio")
}

private fun ConstraintLayout.applyDimensionRatio(view: View, dimensionRatio: String) {
    ConstraintSet().also {
        it.clone(this)
        it.setDimensionRatio(view.id, dimensionRatio)
        it.applyTo(this)
    }
}
