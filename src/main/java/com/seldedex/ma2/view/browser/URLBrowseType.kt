package com.seldedex.ma2.view.browser

/**
 * Where [NautilusWebHelper.launchUrl] opens a web page.
 */
enum class URLBrowseType {
    /** The SDK's in-app browser (a WebView screen). */
    WEB_VIEW,

    /** A Custom Tab of the device's browser. */
    CHROME_CUSTOM_TABS,
}
