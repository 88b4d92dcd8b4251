package com.seldedex.ma2.banner.config

import com.seldedex.ma2.banner.R
import com.seldedex.ma2.config.NautilusConfig

/**
 * config管理系。
 * @param config [NautilusConfig]
 */
class NautilusBannerConfig internal constructor(private val config: NautilusConfig) {
    /**
     * config key.
     */
    private enum class Key(val configValueName: String) {
        /** カルーセル型のスクロール間隔 */
        CAROUSEL_SCROLL_INTERVAL("ma_banner_carousel_scroll_interval"),
        /** カルーセル型でバナーがない時にプレースホルダー画像を出すか */
        CAROUSEL_SHOW_PLACEHOLDER_IMAGE_IF_NO_BANNERS("ma_banner_carousel_show_placeholder_image_if_no_banners"),
        /** カルーセル型の画像のインジケータの形式 */
        CAROUSEL_IMAGE_INDICATOR_STYLE("ma_banner_carousel_image_indicator_style"),
        /** 画像型でバナーがない時にプレースホルダー画像を出すか */
        LIST_SHOW_PLACEHOLDER_IMAGE_IF_NO_BANNERS("ma_banner_list_show_placeholder_image_if_no_banners"),
        /** 画像型のバナー間隔 */
        LIST_DEFAULT_SPACING("ma_banner_list_default_spacing")
    }

    /**
     * バナーカルーセルの次ページに遷移する間隔（秒）。
     */
    internal val carouselScrollInterval: Double
        get() = config.getValueForKey(Key.CAROUSEL_SCROLL_INTERVAL.configValueName,
            3.0).doubleValue!!

    /**
     * No image の時に自動で [R.drawable.ma_banner_placeholder_image]  を表示する。
     */
    internal val carouselShowPlaceholderImageIfNoBanners: Boolean
        get() = config.getValueForKey(Key.CAROUSEL_SHOW_PLACEHOLDER_IMAGE_IF_NO_BANNERS.configValueName,
            true).boolean!!

    /**
     * カルーセル型バナーの画像インジケータの形式。
     */
    internal val carouselImageIndicatorStyle: CarouselImageIndicatorStyle
        get() = CarouselImageIndicatorStyle.fromTypeValue(
                config.getValueForKey(
                        Key.CAROUSEL_IMAGE_INDICATOR_STYLE.configValueName,
                        "always"
                ).stringValue!!
        )

    /**
     * No image の時に自動で [R.drawable.ma_banner_placeholder_image] を表示する。
     */
    internal val listShowPlaceholderImageIfNoBanners: Boolean
        get() = config.getValueForKey(Key.LIST_SHOW_PLACEHOLDER_IMAGE_IF_NO_BANNERS.configValueName,
            true).boolean!!

    /**
     * スクエアグリッド型のViewのバナー間隔。
     */
    internal val listDefaultSpacing: Int
        get() = config.getValueForKey(Key.LIST_DEFAULT_SPACING.configValueName,
            4).intValue!!

    /**
     * no_image表示のdrawable画像リソース。
     */
    internal val noImageDrawable: Int
        get() = R.drawable.ma_banner_placeholder_image
}
