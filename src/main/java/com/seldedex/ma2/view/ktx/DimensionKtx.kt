package com.seldedex.ma2.view.ktx

import android.content.Context
import android.util.TypedValue

/**
 * Converts this many dp to pixels on the display of [context].
 */
fun Int.toPx(context: Context): Float = toFloat().toPx(context)

/**
 * Converts this many dp to pixels on the display of [context].
 */
fun Float.toPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/**
 * Converts this many pixels to dp on the display of [context].
 */
fun Int.toDp(context: Context): Float = this / context.resources.displayMetrics.density
