/*
 * Lists the two ways a shop search's tags can be satisfied, each tied to an identifier string.
 */
package com.seldedex.ma2.shop.config

/**
 * 店舗検索条件のタグの充足条件
 */
enum class ShopSearchTagFilteringCondition(
    val typeValue: String
) {
    /**
     * いずれかのタグを設定していればよい
     */
    OR("or"),

    /**
     * 指定したタグをすべて設定していればよい
     */
    AND("and"),
    ;

    /**
     * fromTypeValue returns null for a null or unrecognised string, since no entry's typeValue
     * matches it.
     */
    companion object {
        /**
         * 条件の識別文字列から条件の定義を取得する
         */
        fun fromTypeValue(typeValue: String?) =
            values().firstOrNull { it.typeValue == typeValue }
    }
}
