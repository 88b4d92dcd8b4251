package com.seldedex.ma2.introduction.config

/**
 * アクションボタン種別
 * @property typeValue 種別ラベル
 * @constructor 非公開
 */
enum class NautilusActionButtonType(val typeValue:String) {
    /**
     * 次ページへ遷移
     */
    NEXT("next"),
    /**
     * イントロ画面を閉じて処理終了
     */
    CLOSE("close");

    companion object {
        /**
         * ラベルからインスタンスを取得する
         * @param typeValue 種別ラベル
         * @param defaultValue デフォルト値. 種別ラベルから取得できない場合に使用
         * @return [typeValue]に一致するインスタンスを取得する. 一致するインスタンスが存在しない場合はデフォルト値を取得する
         */
        fun fromTypeValue(typeValue:String, defaultValue: NautilusActionButtonType = NEXT): NautilusActionButtonType {
            // Exact, case-sensitive match; an unknown or empty label returns defaultValue, which
            // is NEXT unless the caller passes another.
            return values().find { it.typeValue == typeValue } ?: defaultValue
        }
    }
}
