package com.seldedex.ma2.config

/**
 * How a link is opened: in the app's own browser, or by another app.
 */
enum class WebPresentationType(val typeValue: String) {
    /** アプリ内ブラウザで開く */
    INTERNAL("internal"),

    /** 外部ブラウザで開く */
    EXTERNAL("external");

    companion object {
        /**
         * Values with no exact, case-sensitive match fall back to defaultValue, which is INTERNAL
         * unless given.
         */
        fun fromTypeValue(typeValue: String, defaultValue: WebPresentationType = INTERNAL) =
            values().firstOrNull { it.typeValue == typeValue } ?: defaultValue
    }
}
