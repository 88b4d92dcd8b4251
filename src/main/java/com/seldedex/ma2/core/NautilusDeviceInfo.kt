package com.seldedex.ma2.core

import android.os.Build

/**
 * The device the app runs on.
 */
class NautilusDeviceInfo {
    val manufacturer: String = Build.MANUFACTURER ?: ""
    val model: String = Build.MODEL ?: ""
}
