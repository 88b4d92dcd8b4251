package com.seldedex.ma2.shop.view

import com.google.android.gms.maps.model.LatLng

/**
 * One shop as the screens show it, converted from a list or detail API record. Equality covers
 * every field, so list diffing sees any change.
 */
data class ShopForView(
    val shopId: Int,
    val shopType: Int,
    val shopName: String?,
    val openTime: String?,
    val holiday: String?,
    val publishStartDatetime: String,
    val publishEndDatetime: String?,
    val averageBudget1: String?,
    val averageBudget2: String?,
    val averageBudgetDisplay: String?,
    val shopAppeal: String?,
    val copy: String?,
    val address: String?,
    val tel: String?,
    val businessId: Int?,
    val businessName: String?,
    val shopLatLng: LatLng,
    val shopImageList: List<ShopImageForView>?,
    val clientShopCode: String?,
    val shopExternalLinkList: List<ShopExternalLinkForView>?,
    val mobileAccess: String?,
    val emergencyNotification: String?,
    /** Metres from the current position, when the request sent one. */
    val distance: Double?,
    val shopSearchTagIdList: List<Int>?,
    val flagFavorite: Boolean?,
)

/**
 * An image of a shop; imagePath is the URL, sortNo its place in the order.
 */
data class ShopImageForView(
    val imagePath: String?,
    val sortNo: Int?,
)

/**
 * A link of a shop to an outside page.
 */
data class ShopExternalLinkForView(
    val linkText: String?,
    val url: String?,
    val sortNo: Int?,
)
