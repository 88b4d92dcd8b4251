package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.core.datetime.DatetimeProvider

/**
 * クーポンの表示上の状態
 */
enum class CouponStateForView {
    /**
     * ヘッダ情報であることを表すダミークーポン
     */
    HEADER,

    /**
     * 利用可能なクーポン
     */
    AVAILABLE,

    /**
     * 利用済みのクーポン
     */
    USED,

    /**
     * 期限か回数制限によりそもそも利用できなかったクーポン
     */
    USED_LIMITED,

    /**
     * 公開前のクーポン
     */
    BEFORE,

    /**
     * 期限か回数制限により既に利用できないクーポン
     */
    LIMITED;

    companion object {
        fun decideCouponState(
            useStartDatetime: String?,
            useEndDatetime: String?,
            maxSheet: Int?,
            useLimit: Int?,
            useDatetime: String?,
            useCount: Int?
        ): CouponStateForView {
            // Once useDatetime is set, the result is always USED or USED_LIMITED.
            return if (useDatetime != null) {
                if (useLimit == null) {
                    USED_LIMITED
                } else {
                    // The coupon stays USED until useLimit hours and one minute after use. For
                    // example, used at 10:00 with useLimit 5 gives a deadline of 15:01. A null
                    // useLimit, or a use datetime that does not parse, gives USED_LIMITED at once.
                    val deadline = DatetimeProvider.modifyDatetime(useDatetime, minute = useLimit * 60 + 1)
                    if (deadline != null && DatetimeProvider.isAfter(deadline, DatetimeProvider.now())) {
                        USED
                    } else {
                        USED_LIMITED
                    }
                }
            } else {
                // 現在時間取得
                val nowDatetime = DatetimeProvider.now()
                // 利用開始日時範囲
                val isBefore = runCatching {
                    // A null or unparseable start datetime counts as not before publication.
                    useStartDatetime?.let { DatetimeProvider.isAfter(it, nowDatetime) } ?: false
                }.getOrDefault(false)
                // 利用可能人数
                val isOutOfCount =
                    if (maxSheet != null && maxSheet > 0 && useCount != null) {
                        maxSheet <= useCount
                    } else {
                        false
                    }
                // 利用制限回数
                val isLimited =
                    if (isOutOfCount) {
                        // When the count is exhausted, the end date is not checked.
                        isOutOfCount
                    } else {
                        runCatching {
                            // 利用終了日時範囲
                            useEndDatetime?.let { DatetimeProvider.isBefore(it, nowDatetime) } ?: false
                        }.getOrDefault(false)
                    }
                // Count exhaustion wins over BEFORE, so a coupon that is both unpublished and sold
                // out gives LIMITED. An expired end date gives LIMITED only after the BEFORE
                // check.
                if (isOutOfCount) LIMITED else if (isBefore) BEFORE else if (isLimited) LIMITED else AVAILABLE
            }
        }
    }
}
