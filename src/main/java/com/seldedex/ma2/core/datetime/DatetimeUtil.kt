package com.seldedex.ma2.core.datetime

import android.app.Application

/**
 * The date-time library that DatetimeProvider runs on, prepared once at start (time-zone data).
 */
interface DatetimeUtil {
    fun initialize(application: Application)
}
