/*
 * Converts between a map zoom level and the radius in km that a display width covers at a given
 * latitude. It uses the 256-unit world width at zoom 0 and the circumference from LocationUtil.
 * The two functions are inverse forms of one formula, and each falls back to a fixed value when an
 * exception is thrown.
 */
package com.seldedex.ma2.shop.view

import com.seldedex.ma2.core.location.LocationUtil
import com.seldedex.ma2.tools.logging.Plank

import kotlin.math.log2
import kotlin.math.pow

object GoogleMapUtil {

    /**
     * 画面表示領域の最長辺が（中心点から）指定されたKm半径分表示できるZoomLevelを計算して取得する
     */
    fun calculateZoomLevel(displayWidthDp: Float, initialLatitude: Double, initialRadius: Double): Float {
        return kotlin.runCatching {
            // 画面の最大サイズのzoom
            val maxLengthKm = LocationUtil.calculateCircumference(initialLatitude) * displayWidthDp / (2 * initialRadius)
            val zoomLevel = log2(maxLengthKm / 256).toFloat()
            // Results below 1 are replaced by 10, the same value as the failure fallback.
            if (zoomLevel < 1.0f) {
                10.0f
            } else {
                zoomLevel
            }
        }.getOrElse { e ->
            Plank.d("calculateZoomLevel failed: $e")
            10f // default zoom
        }
    }

    fun calculateRadiusKm(displayWidthDp: Float, latitude: Double, zoomLevel: Double): Double? {
        return kotlin.runCatching {
            // 画面サイズのZoomで見えている範囲を計算
            val displayWidthKm = LocationUtil.calculateCircumference(latitude) * displayWidthDp / (256 * 2.0.pow(zoomLevel))
            // Half the visible width is the radius, mirroring the 2 * initialRadius divisor in
            // calculateZoomLevel.
            displayWidthKm / 2
        }.getOrElse { e ->
            Plank.d("calculateRadiusKm failed: $e")
            null
        }
    }
}
