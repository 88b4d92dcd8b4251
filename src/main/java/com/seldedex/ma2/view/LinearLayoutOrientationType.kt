package com.seldedex.ma2.view

import android.widget.LinearLayout

/**
 * How the parts of a [NautilusSpinnerGroup] or the boxes of a [NautilusCheckBoxGroup] are laid out.
 *
 * @property orientation the matching [LinearLayout] orientation.
 */
enum class LinearLayoutOrientationType(val orientation: Int) {
    HORIZONTAL(LinearLayout.HORIZONTAL),
    VERTICAL(LinearLayout.VERTICAL),
}
