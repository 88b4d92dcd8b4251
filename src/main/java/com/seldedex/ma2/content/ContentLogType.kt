/*
 * Pairs each content log kind with an integer code and turns a code back into its kind.
 */
package com.seldedex.ma2.content

/**
 * お知らせコンテンツログ種別
 *
 * @property typeValue ログ種別値
 */
enum class ContentLogType(val typeValue: Int) {

    /**
     * コンテンツ閲覧
     */
    VIEW_CONTENT(1),

    /**
     * コンテンツURLタップ
     */
    TAP_CONTENT_URL(2);

    companion object {
        /**
         * Scans the entries in declaration order for a matching typeValue, so an unknown code such
         * as 3 returns null instead of throwing.
         */
        fun fromTypeValue(typeValue: Int): ContentLogType? {
            for (type in values()) {
                if (typeValue == type.typeValue) {
                    return type
                }
            }
            return null
        }
    }
}
