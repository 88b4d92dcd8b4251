package com.seldedex.ma2.view.in_app_browser

import java.io.Serializable

/**
 * Who opens a redirect key: the user's personal and client ids and the app's name, which the
 * redirect page receives. A plain web page gets none of them.
 */
data class NautilusInAppBrowserSetting(
    val pId: String? = null,
    val cId: String? = null,
    val appName: String? = null
) : Serializable
