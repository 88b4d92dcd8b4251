package com.seldedex.ma2.banner.api

import com.squareup.moshi.Json

/**
 * A banner as the banner list API gives it. [linkType] is a [LinkType] value; [webParam] is the
 * page of an INTERNAL or EXT banner, [appTrans] the app route of a FUNC banner.
 */
data class BannerApiCommonBannerNormalResponse(
    @Json(name = "banner_id") val bannerId: Int,
    @Json(name = "banner_manage_title") val bannerManageTitle: String,
    @Json(name = "publish_start_datetime") val publishStartDatetime: String,
    @Json(name = "publish_end_datetime") val publishEndDatetime: String,
    @Json(name = "image_path") val imagePath: String? = null,
    @Json(name = "category_id") val categoryId: Int? = null,
    @Json(name = "sort_no") val sortNo: Int? = null,
    @Json(name = "link_type") val linkType: Int? = null,
    @Json(name = "web_param") val webParam: WebParam? = null,
    @Json(name = "app_trans") val appTrans: AppTrans? = null,
    @Json(name = "cohort") val cohort: List<String>? = null,
    @Json(name = "alias") val alias: String? = null,
    @Json(name = "ga_tag") val gaTag: String? = null
)

/** The web page of a banner. */
data class WebParam(
    @Json(name = "link_url") val linkUrl: String? = null,
    @Json(name = "app_browser_title") val appBrowserTitle: String? = null,
    @Json(name = "flg_use_cid") val flgUseCid: Boolean? = null
)

/** The app route of a banner. */
data class AppTrans(
    @Json(name = "trans_param") val transParam: String? = null
)
