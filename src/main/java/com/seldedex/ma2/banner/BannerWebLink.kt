package com.seldedex.ma2.banner

/**
 * バナーのWebリンク
 *
 * @property linkUrl 遷移先URL
 * @property appBrowserTitle アプリ内ブラウザのタイトル
 * @property isUseCid whether the page is opened with the client id
 */
data class BannerWebLink(
    val linkUrl: String?,
    val appBrowserTitle: String?,
    val isUseCid: Boolean?
)
