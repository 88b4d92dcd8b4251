/*
 * Pairs a sort field with a direction, and each enum maps its constants to and from lowercase
 * config strings. For example, "sort_no" and "descending" give SORT_NUMBER and DESCENDING.
 */
package com.seldedex.ma2.coupon

/**
 * ã‚¯ãƒ¼ãƒãƒ³ã®ã‚½ãƒ¼ãƒˆæ¡ä»¶
 */
data class CouponSortKey(
    /**
     * ã‚½ãƒ¼ãƒˆåŸºæº–é …ç›®
     */
    val keyName: KeyName,
    /**
     * æ˜‡é †ãƒ»é™é †
     */
    val order: Order
) {
    /**
     * ã‚½ãƒ¼ãƒˆåŸºæº–é …ç›®
     */
    enum class KeyName(val configValue: String) {
        /**
         * é…ä¿¡é–‹å§‹æ—¥æ™‚ï¼ˆç™ºè¡Œæ—¥æ™‚ï¼‰
         */
        PUBLISH_START_DATE_TIME("publish_start_datetime"),
        /**
         * é…ä¿¡çµ‚äº†æ—¥æ™‚ï¼ˆæœ‰åŠ¹æœŸé™æ—¥æ™‚ï¼‰
         */
        PUBLISH_END_DATE_TIME("publish_end_datetime"),
        /**
         * ä½¿ç”¨é–‹å§‹æ—¥æ™‚
         */
        USE_START_DATE_TIME("use_start_datetime"),
        /**
         * æœ‰åŠ¹æœŸé™ï¼ˆä½¿ç”¨çµ‚äº†æ—¥æ™‚ï¼‰
         */
        USE_END_DATE_TIME("use_end_datetime"),
        /**
         * ã‚½ãƒ¼ãƒˆç•ªå·
         */
        SORT_NUMBER("sort_no");

        companion object {
            /**
             * Matches configValue exactly and case-sensitively, returning null for unknown text.
             * For example, "Sort_No" gives null.
             */
            fun fromConfig(config: String): KeyName? = values().find { config == it.configValue }
        }
    }

    /**
     * æ˜‡é †ãƒ»é™é †
     */
    enum class Order(val configValue: String) {
        /**
         * æ˜‡é †ï¼ˆå°ã•ã„é †ï¼‰
         */
        ASCENDING("ascending"),
        /**
         * é™é †ï¼ˆå¤§ãã„é †ï¼‰
         */
        DESCENDING("descending");

        companion object {
            /**
             * Any text other than exactly "ascending" or "descending" yields null, so callers must
             * handle the missing case.
             */
            fun fromConfig(config: String): Order? = values().find { config == it.configValue }
        }
    }
}
