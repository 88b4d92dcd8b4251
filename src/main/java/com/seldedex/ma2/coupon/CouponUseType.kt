package com.seldedex.ma2.coupon

/**
 * クーポンの使用種別 (the coupon's useType)
 */
enum class CouponUseType(val typeValue: Int) {
    /** 提示のみ: the coupon is shown, no use is recorded */
    DISPLAY(0),

    /** 使用ボタンで使用を記録する */
    EXCHANGE(1);

    companion object {
        fun fromTypeValue(typeValue: Int): CouponUseType? = values().firstOrNull { it.typeValue == typeValue }
    }
}
