/*
 * Defines the detail-screen display styles and a lookup from their stored string values.
 */
package com.seldedex.ma2.coupon.config

/**
 * 詳細画面の表示形式を表すenum
 */
enum class DetailStyle(val typeValue: String) {

    /** 詳細画面へ遷移しない */
    NONE("none"),

    /** ダイヤログ形式で詳細画面を表示する */
    DIALOG("dialog"),

    /** フルスクリーンで詳細画面を表示する */
    FULLSCREEN("fullscreen");

    companion object {
        /**
         * Matching is exact and case-sensitive; any string matching no typeValue yields
         * defaultValue, FULLSCREEN unless given.
         */
        fun fromTypeValue(typeValue: String, defaultValue: DetailStyle = FULLSCREEN) =
            values().firstOrNull { it.typeValue == typeValue } ?: defaultValue
    }
}
