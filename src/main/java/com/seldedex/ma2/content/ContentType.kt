package com.seldedex.ma2.content

/**
 * コンテンツタイプを表す列挙型です．
 *
 * @property typeValue コンテンツタイプの値
 */
enum class ContentType(val typeValue: Int) {
    /** 共通コンテンツ */
    COMMON(1),

    /** 個別コンテンツ */
    PRIVATE(2),

    /** お気に入り店舗 */
    FAVORITE_SHOP(3);

    /**
     * Matches typeValue, not ordinal: COMMON has ordinal 0 but value 1, so 0 or 4 returns null.
     */
    companion object {
        /**
         * コンテンツタイプの値を [ContentType] に変換します．
         *
         * @param typeValue 変換するコンテンツタイプの値
         * @return [typeValue] と一致する [ContentType] の列挙子．存在しない場合は `null`
         */
        fun fromTypeValue(typeValue: Int): ContentType? =
            values().firstOrNull { typeValue == it.typeValue }
    }
}
