package com.seldedex.ma2.userinfo.api

import com.squareup.moshi.Json

/**
 * Body of the attribute upload. Only the values whose isUpdated flag is true are applied by the
 * server; a null value with its flag set removes it.
 */
data class SetMemberAttributeRequest(
    @Json(name = "a_app_version") val appVersion: String,
    @Json(name = "n_device_type") val deviceType: Int = 2,
    @Json(name = "a_app_locale") val appLocale: String,
    @Json(name = "a_os_version") val osVersion: String,
    @Json(name = "n_shop_account_app_id") val shopAccountAppId: Int,
    @Json(name = "a_cid") val clientId: String?,
    @Json(name = "a_pid") val advertisingId: String,
    @Json(name = "n_gender") val gender: Int?,
    @Json(name = "a_birthday") val birthday: String?,
    @Json(name = "n_pref_id") val prefId: Int?,
    @Json(name = "a_municipality_id") val municipalityId: String?,
    @Json(name = "a_zipcode") val zipcode: String?,
    @Json(name = "n_brand_id") val brandId: Int?,
    @Json(name = "a_manage_code") val manageCode: String?,
    @Json(name = "ara_opt") val opt: UserInfoOptionalAttribute?,
    @Json(name = "b_updated_gender") val isUpdatedGender: Boolean,
    @Json(name = "b_updated_birthday") val isUpdatedBirthday: Boolean,
    @Json(name = "b_updated_pref_id") val isUpdatedPrefId: Boolean,
    @Json(name = "b_updated_municipality_id") val isUpdatedMunicipalityId: Boolean,
    @Json(name = "b_updated_zipcode") val isUpdatedZipcode: Boolean,
    @Json(name = "b_updated_brand_id") val isUpdatedBrandId: Boolean,
    @Json(name = "b_updated_manage_code") val isUpdatedManageCode: Boolean,
    @Json(name = "b_updated_opt") val isUpdatedOpt: Boolean
)
