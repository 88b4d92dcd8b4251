package com.seldedex.ma2.userinfo.api

import com.squareup.moshi.Json

/** Response of the attribute read. Every attribute is absent when the user has not set it. */
data class GetMemberAttributeResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String?,
    @Json(name = "gender") val gender: Int?,
    @Json(name = "birthday") val birthday: String?,
    @Json(name = "pref_id") val prefId: Int?,
    @Json(name = "municipality_id") val municipalityId: String?,
    @Json(name = "zipcode") val zipcode: String?,
    @Json(name = "brand_id") val brandId: Int?,
    @Json(name = "manage_code") val manageCode: String?,
    @Json(name = "opt") val opt: UserInfoOptionalAttribute?
)

/** Response of the two uploads. */
data class UserInfoCommonResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String?
)

/** Response of the survey read. */
data class GetEnqueteDataResponse(
    @Json(name = "date") val date: String?,
    @Json(name = "items") val items: List<EnqueteData>?
)

/** One survey; publishEndDatetime is null when it has no end. */
data class EnqueteData(
    @Json(name = "enquete_manage_id") val enqueteManageId: Int,
    @Json(name = "title") val title: String,
    @Json(name = "alias") val alias: String?,
    @Json(name = "publish_start_datetime") val publishStartDatetime: String,
    @Json(name = "publish_end_datetime") val publishEndDatetime: String?,
    @Json(name = "sort_no") val sortNo: Int?,
    @Json(name = "enquete") val enquete: List<EnqueteItemData>?
)

/** One question with the user's answer so far (selectedItem or selectedItems). */
data class EnqueteItemData(
    @Json(name = "enquete_item_id") val enqueteItemId: Int,
    @Json(name = "title") val title: String,
    @Json(name = "answer_type") val answerType: Int,
    @Json(name = "selection_items") val selectionItems: List<EnqueteSelectionData>?,
    @Json(name = "is_required") val isRequired: Boolean,
    @Json(name = "is_updatable") val isUpdatable: Boolean,
    @Json(name = "selected_item") val selectedItem: Int?,
    @Json(name = "selected_items") val selectedItems: List<Int>?,
    @Json(name = "display_index") val displayIndex: Int?
)

/** One option of a selection question. */
data class EnqueteSelectionData(
    @Json(name = "id") val id: Int?,
    @Json(name = "name") val name: String?
)
