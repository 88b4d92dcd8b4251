package com.seldedex.ma2.banner.config

/**
 * [NautilusBannerConfig] の ``ma_banner_carousel_image_indicator_style`` で指定するカルーセル型画像のインジケータ形式を表す。
 * @param typeValue 対応する値。
 */
enum class CarouselImageIndicatorStyle(val typeValue: String) {
    /**
     * ``表示するバナーが一枚以上ある``かつ``バナーが一枚の時 or バナーが二枚のときのそれぞれのバナーに対応``時のインジケータを表す。
     */
    ALWAYS("always"),
    /**
     * ``バナーが三枚以上``あり、``一ページ幅のスクロール``が可能な時のインジケータを表す。
     */
    MANY("many");

    companion object {
        /**
         * [CarouselImageIndicatorStyle] に対応する値から [CarouselImageIndicatorStyle] 型の値を取得する。
         * @param typeValue [CarouselImageIndicatorStyle] に対応する値。
         * @param defaultValue 対応する値に一致する [CarouselImageIndicatorStyle] 型の値がなかったときに代わりに使う値。
         * @return [CarouselImageIndicatorStyle] 型の値。
         */
        fun fromTypeValue(typeValue: String, defaultValue: CarouselImageIndicatorStyle = ALWAYS): CarouselImageIndicatorStyle {
            // The match is exact and case-sensitive, so "Many" matches nothing and falls through
            // to the default.
            CarouselImageIndicatorStyle.values().forEach {
                if (it.typeValue == typeValue) {
                    return it
                }
            }
            // Any value not listed here yields defaultValue, which is ALWAYS unless the caller
            // passes another.
            return defaultValue
        }
    }
}
