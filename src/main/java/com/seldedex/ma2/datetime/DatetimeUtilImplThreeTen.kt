package com.seldedex.ma2.datetime

import android.app.Application
import com.jakewharton.threetenabp.AndroidThreeTen
import com.seldedex.ma2.core.datetime.DatetimeUtil

/**
 * DatetimeUtil on ThreeTenABP: loads its time-zone data from the app's assets.
 */
object DatetimeUtilImplThreeTen : DatetimeUtil {
    override fun initialize(application: Application) {
        AndroidThreeTen.init(application)
    }
}
