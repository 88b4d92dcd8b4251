package com.seldedex.ma2.shop.api

import com.squareup.moshi.Json

/**
 * APIリクエストボディ（店舗検索）
 */
data class FindShopRequest(
        @Json(name ="a_app_version") override val appVersion:String,
        @Json(name ="n_device_type") override val deviceType:Int = 2,
        @Json(name ="a_app_locale") override val appLocale:String,
        @Json(name ="a_os_version") override val osVersion:String,
        @Json(name ="n_shop_account_app_id") override val shopAccountAppId:Int,
        @Json(name ="a_cid") override val cId:String?,
        @Json(name ="a_pid") override val pId:String,

        @Json(name ="arn_pref_id_list") val prefectureIdList: List<Int>? = null,
        @Json(name ="arn_business_id_list") val businessIdList: List<Int>? = null,
        @Json(name ="zh_shop_name") val shopName: String? = null,
        @Json(name ="arn_municipality_id_list") val municipalityIdList: List<Int>? = null,
        @Json(name ="arn_shop_search_tag_id_list") val shopSearchTagIdList: List<List<Int>>? = null,

        @Json(name ="arn_shop_id_list") val shopIdList: List<Int>? = null,
        @Json(name ="a_lat") val latitude: String? = null,
        @Json(name ="a_lon") val longitude: String? = null,
        @Json(name ="n_range") val range: Int? = null,

        @Json(name = "ara_client_shop_cd_list") val clientShopCodeList: List<String>? = null,
        @Json(name = "a_current_lat") val currentLatitude: String? = null,
        @Json(name = "a_current_lon") val currentLongitude: String? = null
): ShopApiCommonRequest
