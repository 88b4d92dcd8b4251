package com.seldedex.ma2.banner

/**
 * A banner view: the category whose banners it loads, and who hears of its loading and taps.
 */
interface NautilusBannerViewInterface {
    fun setCurrentBannerCategory(category: BannerCategory?)
    fun setBannerEventListener(listener: NautilusBannerViewEventListener?)
    fun setBannerActionListener(listener: NautilusBannerViewActionListener?)
}
