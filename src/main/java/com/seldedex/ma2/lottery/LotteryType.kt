package com.seldedex.ma2.lottery

/**
 * くじの種別
 */
enum class LotteryType(val typeValue: Int) {
    /**
     * スクラッチくじ
     */
    SCRATCH(1);

    companion object {
        /**
         * Returns null for values with no entry.
         */
        fun fromTypeValue(value: Int): LotteryType? = values().firstOrNull { it.typeValue == value }
    }
}
