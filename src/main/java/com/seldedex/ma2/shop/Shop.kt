/*
 * Holds one shop's listing as an immutable value. Being a data class, equality, hashCode, toString
 * and copy cover every constructor field, including the lists and isFavorited.
 */
package com.seldedex.ma2.shop

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * Only shopId, shopType, publishStartDateTime, both GPS coordinates and isFavorited are non-null.
 * Every other field, lists included, may be null. businessId and businessName are internal, so
 * only code in the same module can read them.
 */
data class Shop(
    val shopId: Int,
    val shopType: Int,
    val shopName: String?,
    val openTime: String?,
    val holiday: String?,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val averageBudget1: String?,
    val averageBudget2: String?,
    val averageBudgetForDisplay: String?,
    val shopAppeal: String?,
    val catchphrase: String?,
    val address: String?,
    val telephoneNumber: String?,
    internal val businessId: Int?,
    internal val businessName: String?,
    val shopGpsLatitude: Double,
    val shopGpsLongitude: Double,
    val shopImageList: List<ShopImage>?,
    val clientShopCd: String?,
    val shopLinkList: List<ShopLink>?,
    val access: String?,
    val emergencyNotification: String?,
    val distance: Double?,
    val shopSearchTagIdList: List<Int>?,
    val isFavorited: Boolean
)
