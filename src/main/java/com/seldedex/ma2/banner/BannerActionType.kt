package com.seldedex.ma2.banner

/**
 * バナーアクション種別
 *
 * @property typeValue the value sent in the action log
 */
enum class BannerActionType(val typeValue: Int) {
    /** バナー表示 */
    DISPLAY(1),

    /** バナータップ */
    TAP(2)
}
