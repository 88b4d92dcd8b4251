package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.view.CouponBrowseType

/**
 * ã‚¯ãƒ¼ãƒãƒ³ãƒ­ã‚°å†…å®¹ãƒ‡ãƒ¼ã‚¿
 */
data class CouponLog (
    /**
     * ã‚¯ãƒ¼ãƒãƒ³æœ¬ä½“
     */
    val coupon: Coupon,
    /**
     * ã‚¯ãƒ¼ãƒãƒ³æ“ä½œæ—¥æ™‚
     */
    val logDateTime: NautilusZonedDateTime,
    /**
     * ã‚¯ãƒ¼ãƒãƒ³æ“ä½œç¨®åˆ¥
     */
    val logType: CouponBrowseType
)
