package com.seldedex.ma2.coupon

/**
 * Values of the coupon API that the retries compare with.
 */
internal object CouponApiConst {
    /** error_code of a server error */
    const val RESPONSE_500_SERVER_ERROR = "500"

    /** error_code of a database error */
    const val RESPONSE_500_DATABASE_ERROR = "501"

    /** retries after the first call, for the two errors above */
    const val RETRY_DEFAULT = 3
}
