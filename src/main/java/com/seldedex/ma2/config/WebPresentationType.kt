package com.seldedex.ma2.config

/**
 * Where a web link opens: inside the app (WebView) or in the external browser (Custom Tabs).
 */
enum class WebPresentationType {
    INTERNAL,
    EXTERNAL,
}
