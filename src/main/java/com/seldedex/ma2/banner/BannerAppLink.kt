package com.seldedex.ma2.banner

/**
 * バナーのアプリ内遷移
 *
 * @property transParam the app route that the tap hands to the app (NautilusBannerViewActionListener)
 */
data class BannerAppLink(
    val transParam: String?
)
