package com.seldedex.ma2.banner.api

/**
 * What a tap on a banner opens.
 *
 * @property typeValue the value of the banner list API's link_type
 */
enum class LinkType(val typeValue: Int) {
    /** a web page, in the in-app web view */
    INTERNAL(1),

    /** a web page, in the browser (Custom Tabs) */
    EXT(2),

    /** an app route, handed to the app */
    FUNC(3);

    companion object {
        /** The entry of [typeValue], or null when none matches. */
        fun fromTypeValue(typeValue: Int): LinkType? = values().firstOrNull { it.typeValue == typeValue }
    }
}
