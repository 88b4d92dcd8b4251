package com.seldedex.ma2.view.in_app_browser

import java.io.Serializable

/**
 * How the in-app browser shows a page.
 *
 * @property title the screen's title; null shows each page's own title.
 * @property enableLoginCookie whether the user's identity goes to the page as cookies.
 */
data class NautilusInAppBrowserOption(
    val title: String?,
    val enableLoginCookie: Boolean
) : Serializable
