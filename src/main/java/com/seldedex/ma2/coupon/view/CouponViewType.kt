/*
 * Turns a coupon's raw fields into one of the display variants above. decideCouponViewType first
 * splits on whether both barcode fields are present, then on whether the sheet count is zero
 * (unlimited) or positive (limited), then on useType and whether a use datetime exists. A null
 * maxSheet or useType is treated as 0. Any combination outside these branches yields INVALID.
 */
package com.seldedex.ma2.coupon.view

/**
 * CouponViewType
 */
internal enum class CouponViewType {
    /**
     * 使用回数無制限 使用日時無し
     */
    UNLIMITED,
    /**
     * 使用回数無制限 使用日時有り ボタン表示
     */
    UNLIMITED_BUTTON,
    /**
     * 使用回数無制限 使用日時有り メッセージ表示
     */
    UNLIMITED_TEXT,
    /**
     * 使用回数有限 使用日時有り ボタン表示
     */
    LIMITED_BUTTON,
    /**
     * 使用回数有限 使用日時有り メッセージ表示
     */
    LIMITED_TEXT,
    /**
     * 使用回数無制限 使用日時無し バーコード表示有り
     */
    UNLIMITED_SHOW_BARCODE,
    /**
     * 使用回数無制限 バーコード表示有り 使用日時有り ボタン表示 バーコード表示ボタン有り
     */
    UNLIMITED_BUTTON_HIDE_BARCODE,
    /**
     * 使用回数無制限 バーコード表示 使用日時有り メッセージ表示 バーコード表示ボタン無し
     */
    UNLIMITED_TEXT_SHOW_BARCODE,
    /**
     * 使用回数有限 バーコード表示有り 使用日時有り ボタン表示 バーコード表示ボタン有り
     */
    LIMITED_BUTTON_HIDE_BARCODE,
    /**
     * 使用回数有限 バーコード表示 使用日時有り メッセージ表示 バーコード表示ボタン無し
     */
    LIMITED_TEXT_SHOW_BARCODE,
    /**
     * 不正な状態
     */
    INVALID,
    /**
     * The semicolon ends the entry list so the companion object can follow.
     */
    ;

    /**
     * Holds the decision function so callers can use it without an instance.
     */
    companion object {
        /**
         * クーポンの状態を判定
         */
        fun decideCouponViewType(
            barcode: String?,
            barcodeImagePath: String?,
            maxSheet: Int?,
            useType: Int?,
            useDatetime: String?
        ): CouponViewType {
            // A null sheet count becomes 0, which the branches read as unlimited use.
            val maxSheetNotNull = maxSheet ?: 0
            val useTypeNotNull = useType ?: 0

            // If either barcode value is null, no barcode variant is chosen, even when the other
            // value is set.
            if ((barcode == null) || (barcodeImagePath == null)) {
                // バーコードの表示無し
                return if (maxSheetNotNull == 0) {
                    // Only useType 0 and 1 are valid. Any other value, including a negative one,
                    // gives INVALID.
                    when (useTypeNotNull) {
                        // 使用回数無制限
                        0 -> if (useDatetime == null) UNLIMITED else INVALID
                        // A null useDatetime means the coupon is not yet used, so a button is
                        // shown. A set datetime means a message is shown instead.
                        1 -> if (useDatetime == null) UNLIMITED_BUTTON else UNLIMITED_TEXT
                        else -> INVALID
                    }
                } else if ((maxSheetNotNull >= 0) && (maxSheetNotNull <= Int.MAX_VALUE)) {
                    // A positive sheet count with useType 0 is INVALID, since limited coupons
                    // require useType 1. A negative count skips this block and returns INVALID.
                    when (useTypeNotNull) {
                        0 -> INVALID
                        1 -> if (useDatetime == null) LIMITED_BUTTON else LIMITED_TEXT
                        else -> INVALID
                    }
                } else INVALID
            } else {
                // バーコードの表示有り
                return if (maxSheetNotNull == 0) {
                    // This mirrors the non-barcode branch but returns the barcode variants.
                    when (useTypeNotNull) {
                        0 -> if (useDatetime == null) UNLIMITED_SHOW_BARCODE else INVALID
                        // Example: barcode and path set, maxSheet null, useType 1, useDatetime
                        // null gives UNLIMITED_BUTTON_HIDE_BARCODE.
                        1 -> if (useDatetime == null) UNLIMITED_BUTTON_HIDE_BARCODE else UNLIMITED_TEXT_SHOW_BARCODE
                        else -> INVALID
                    }
                } else if ((maxSheetNotNull >= 0) && (maxSheetNotNull <= Int.MAX_VALUE)) {
                    // Example: barcode and path set, maxSheet 3, useType 1, useDatetime set gives
                    // LIMITED_TEXT_SHOW_BARCODE.
                    when (useTypeNotNull) {
                        0 -> INVALID
                        1 -> if (useDatetime == null) LIMITED_BUTTON_HIDE_BARCODE else LIMITED_TEXT_SHOW_BARCODE
                        else -> INVALID
                    }
                } else INVALID
            }
        }
    }
}
