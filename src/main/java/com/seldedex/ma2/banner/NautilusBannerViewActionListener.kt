package com.seldedex.ma2.banner

/**
 * Told of a tap on a banner. For web links, returning true means the app opened the link itself;
 * false lets the view open it (INTERNAL in the in-app web view, EXT in Custom Tabs).
 */
interface NautilusBannerViewActionListener {
    fun onClickBannerInternalLink(banner: Banner, link: BannerWebLink): Boolean
    fun onClickBannerExternalLink(banner: Banner, link: BannerWebLink): Boolean
    fun onClickBannerInAppLink(banner: Banner, link: BannerAppLink)
}
