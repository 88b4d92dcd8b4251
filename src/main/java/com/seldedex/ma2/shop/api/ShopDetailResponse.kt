package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * APIレスポンス（店舗）: the shop record of the detail response and of the items of the list
 * responses.
 */
data class ShopDetailResponse(
    @Json(name = "shop_id") override val shopId: Int,
    @Json(name = "shop_type") override val shopType: Int,
    @Json(name = "shop_name") override val shopName: String?,
    @Json(name = "open_time") override val openTime: String?,
    @Json(name = "holiday") override val holiday: String?,
    @Json(name = "publish_start_datetime") override val publishStartDatetime: String,
    @Json(name = "publish_end_datetime") override val publishEndDatetime: String?,
    @Json(name = "average_budget1") override val averageBudget1: String?,
    @Json(name = "average_budget2") override val averageBudget2: String?,
    @Json(name = "average_budget_display") override val averageBudgetDisplay: String?,
    @Json(name = "shop_appeal") override val shopAppeal: String?,
    @Json(name = "copy") override val copy: String?,
    @Json(name = "address") override val address: String?,
    @Json(name = "tel") override val tel: String?,
    @Json(name = "business_id") override val businessId: Int?,
    @Json(name = "business_name") override val businessName: String?,
    @Json(name = "shop_latitude") override val shopLatitude: String,
    @Json(name = "shop_longitude") override val shopLongitude: String,
    @Json(name = "shop_image_list") override val shopImageList: List<ShopApiShopImage>?,
    @Json(name = "client_shop_cd") override val clientShopCode: String?,
    @Json(name = "shop_external_link_list") override val shopExternalLinkList: List<ShopExternalLink>?,
    @Json(name = "mobile_access") override val mobileAccess: String?,
    @Json(name = "emergency_notification") override val emergencyNotification: String?,
    @Json(name = "distance") override val distance: Double?,
    @Json(name = "shop_search_tag_id_list") override val shopSearchTagIdList: List<Int>?,
    @Json(name = "flg_favorite") override val flagFavorite: Boolean?,
) : ShopApiCommonShopNormalResponse
