package com.seldedex.ma2.content

/**
 * コンテンツの並び替えキーを表すデータクラスです．
 *
 * @property keyName キー名
 * @property order 昇降順
 */
data class ContentSortKey(
    val keyName: KeyName,
    val order: Order
) {
    /**
     * コンテンツの並び替えキーのキー名を表す列挙型です．
     *
     * @property configValue 設定値としてのキー名を表す文字列
     */
    enum class KeyName(val configValue: String) {
        /** 公開開始日時 */
        PUBLISH_START_DATE_TIME("publish_start_datetime"),

        /** 公開終了日時 */
        PUBLISH_END_DATE_TIME("publish_end_datetime"),

        /** ソート番号 */
        SORT_NUMBER("sort_no");

        /**
         * Lookup compares against configValue exactly and case-sensitively, not against the enum
         * name, so "sort_no" gives SORT_NUMBER while "SORT_NUMBER" or "sort_no " gives null.
         * values() builds a fresh array on each call.
         */
        companion object {
            /**
             * 設定値としてのキー名を表す文字列を [KeyName] に変換します．
             *
             * @param config 変換するキー名の文字列
             * @return [config] と一致する [ContentSortKey.KeyName] の列挙子．存在しない場合は `null`
             */
            fun fromConfig(config: String): KeyName? =
                values().firstOrNull { config == it.configValue }
        }
    }

    /**
     * コンテンツの並び替えキーの順序を表す列挙型です．
     *
     * @property configValue 設定値としての順序を表す文字列
     */
    enum class Order(val configValue: String) {
        /** 昇順 */
        ASCENDING("ascending"),
        /** 降順 */
        DESCENDING("descending");

        /**
         * Same exact, case-sensitive match: only "ascending" or "descending" resolve.
         * Abbreviations like "asc" return null.
         */
        companion object {
            /**
             * 設定値としての順序を表す文字列を [Order] に変換します．
             *
             * @param config 変換する順序を表す文字列
             * @return [config] と一致する [Order] の列挙子．存在しない場合は `null`
             */
            fun fromConfig(config: String): Order? =
                values().firstOrNull { config == it.configValue }
        }
    }
}
