/*
 * Maps integer coupon type codes 1 to 4 onto constants.
 */
package com.seldedex.ma2.coupon

enum class CouponType(val typeValue: Int) {
    COMMON(1),
    PRIVATE(2),
    FAVORITE_SHOP(3),
    PRIZE(4);

    companion object {
        fun fromTypeValue(typeValue: Int): CouponType? {
            // Codes outside 1 to 4 return null.
            return values().firstOrNull { it.typeValue == typeValue }
        }
    }
}
