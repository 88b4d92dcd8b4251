package com.seldedex.ma2.lottery_ui.view

/**
 * くじ情報のリクエストの種別
 */
enum class LotteryRequestType(val typeValue: Int) {
    /**
     * くじ一覧
     */
    GET_LOTTERY_LIST(1),

    /**
     * 抽選間隔チェック
     */
    CHECK_LOTTERY_INTERVAL(2),

    /**
     * 抽選実行
     */
    APPLY_LOTTERY(3);

    companion object {
        /**
         * Returns null for values with no entry.
         */
        fun fromTypeValue(value: Int): LotteryRequestType? {
            return values().firstOrNull { it.typeValue == value }
        }
    }
}
