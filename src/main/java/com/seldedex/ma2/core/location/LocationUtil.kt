package com.seldedex.ma2.core.location

import kotlin.math.PI
import kotlin.math.cos

object LocationUtil {
    private const val EQUATORIAL_CIRCUMFERENCE_KM = 40075.017

    /**
     * Length in km of the parallel of latitude [latitude] (degrees) around the earth.
     */
    fun calculateCircumference(latitude: Double): Double =
        EQUATORIAL_CIRCUMFERENCE_KM * cos(latitude * PI / 180.0)
}
