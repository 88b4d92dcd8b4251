/*
 * Defines the coupon expiry kinds and a lookup from their stored string values.
 */
package com.seldedex.ma2.coupon.config

/**
 * 有効期限の種類を表すenum
 */
enum class UseLimitType(val typeValue: String) {

    /** 使用した日から指定時間が有効 */
    FIXED_HOUR("fixed_hour"),

    /** 指定期間内が有効期間 */
    FIXED_PERIOD("fixed_period");

    companion object {
        /**
         * Matching is exact and case-sensitive; any other string yields defaultValue, FIXED_HOUR
         * unless given.
         */
        fun fromTypeValue(typeValue: String, defaultValue: UseLimitType = FIXED_HOUR) =
            values().firstOrNull { it.typeValue == typeValue } ?: defaultValue
    }
}
