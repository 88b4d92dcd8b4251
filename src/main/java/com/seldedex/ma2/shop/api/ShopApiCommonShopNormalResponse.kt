package com.seldedex.ma2.shop.api

/**
 * One shop as the shop API sends it. The list, search and detail operations all send the same
 * record ([ShopDetailResponse]). Coordinates come as strings and are parsed by the callers.
 */
interface ShopApiCommonShopNormalResponse {
    val shopId: Int
    val shopType: Int
    val shopName: String?
    val openTime: String?
    val holiday: String?
    val publishStartDatetime: String
    val publishEndDatetime: String?
    val averageBudget1: String?
    val averageBudget2: String?
    val averageBudgetDisplay: String?
    val shopAppeal: String?
    val copy: String?
    val address: String?
    val tel: String?
    val businessId: Int?
    val businessName: String?
    val shopLatitude: String
    val shopLongitude: String
    val shopImageList: List<ShopApiShopImage>?
    val clientShopCode: String?
    val shopExternalLinkList: List<ShopExternalLink>?
    val mobileAccess: String?
    val emergencyNotification: String?
    /** Metres from the current position sent in the request, when one was sent. */
    val distance: Double?
    val shopSearchTagIdList: List<Int>?
    val flagFavorite: Boolean?
}
