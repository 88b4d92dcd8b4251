package com.seldedex.ma2.banner

/**
 * Told when a banner view starts loading its banners, and when that finished or failed.
 */
interface NautilusBannerViewEventListener {
    fun onStartBannerLoad()
    fun onFinishBannerLoad()
    fun onFailBannerLoad()
}
