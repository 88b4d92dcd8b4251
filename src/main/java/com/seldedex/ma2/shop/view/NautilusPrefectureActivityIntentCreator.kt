/*
 * Declares a factory that builds the prefecture screen's intent from the already selected
 * prefecture codes.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent

interface NautilusPrefectureActivityIntentCreator {
    fun createPrefectureActivityIntent(context: Context, selectedPrefectureCodeList: List<Int>): Intent
}
