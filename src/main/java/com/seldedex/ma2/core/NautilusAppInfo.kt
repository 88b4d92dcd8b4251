/*
 * Reads the app's name, version and locale and the OS version once, at construction, and joins
 * them into a user agent.
 */
package com.seldedex.ma2.core

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * What the API requests tell of the app.
 */
class NautilusAppInfo(applicationContext: Context) {
    val appName: String = applicationContext.applicationInfo.loadLabel(applicationContext.packageManager).toString()
    /**
     * A failed lookup or a null versionName becomes an empty string, which leaves name/ with no
     * version in the user agent.
     */
    val appVersion: String = runCatching {
        applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0).versionName
    }.getOrNull() ?: ""
    /**
     * Taken once, so later changes to the default locale are not seen.
     */
    val appLocale: String = Locale.getDefault().toLanguageTag()
    val osVersion: String = Build.VERSION.RELEASE ?: ""
    val userAgent: String = "$appName/$appVersion (Android $osVersion; ${Build.MODEL})"

    fun getDeviceInfo() = NautilusDeviceInfo()
}
