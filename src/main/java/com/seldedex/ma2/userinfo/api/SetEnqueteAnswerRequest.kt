package com.seldedex.ma2.userinfo.api

import com.squareup.moshi.Json

/**
 * Body of the survey answer upload: the common request fields and the answers.
 */
data class SetEnqueteAnswerRequest(
    @Json(name = "a_app_version") val appVersion: String,
    @Json(name = "n_device_type") val deviceType: Int = 2,
    @Json(name = "a_app_locale") val appLocale: String,
    @Json(name = "a_os_version") val osVersion: String,
    @Json(name = "n_shop_account_app_id") val shopAccountAppId: Int,
    @Json(name = "a_cid") val clientId: String?,
    @Json(name = "a_pid") val advertisingId: String,
    @Json(name = "ara_enquete_answer_list") val enqueteAnswerList: List<EnqueteAnswer>
)

/** The answers to one survey. */
data class EnqueteAnswer(
    @Json(name = "n_enquete_manage_id") val enqueteManageId: Int,
    @Json(name = "ara_items") val items: List<EnqueteAnswerItem>
)

/** The answer to one question; only the field of its answer type is set. */
data class EnqueteAnswerItem(
    @Json(name = "n_enquete_item_id") val enqueteItemId: Int,
    @Json(name = "a_input_text") val inputText: String?,
    @Json(name = "n_selected_option_id") val selectedOptionId: Int?,
    @Json(name = "an_selected_option_ids") val selectedOptionIds: List<Int>?
)
