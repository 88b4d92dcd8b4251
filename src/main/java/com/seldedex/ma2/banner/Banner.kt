package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.LinkType
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * バナー
 *
 * @property bannerId バナーID
 * @property bannerManageTitle バナー管理タイトル
 * @property publishStartDateTime 公開開始日時
 * @property publishEndDateTime 公開終了日時
 * @property imagePath 画像のURL
 * @property categoryId カテゴリID
 * @property sortNo 並び順
 * @property linkType what a tap opens: [webLink] in the in-app web view (INTERNAL) or the
 * browser (EXT), or [appLink] handed to the app (FUNC)
 * @property webLink the web page of an INTERNAL or EXT banner
 * @property appLink the app route of a FUNC banner
 * @property cohort コホート
 * @property bannerAlias エイリアス
 * @property gaTag 計測タグ
 */
data class Banner(
    val bannerId: Int,
    val bannerManageTitle: String,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime,
    val imagePath: String?,
    val categoryId: Int?,
    val sortNo: Int?,
    val linkType: LinkType?,
    val webLink: BannerWebLink?,
    val appLink: BannerAppLink?,
    val cohort: List<String>?,
    val bannerAlias: String?,
    val gaTag: String?
)
