package com.seldedex.ma2.appversioning.api

import com.squareup.moshi.Json

/**
 * Result of the version check. When both flags are true the update is required.
 */
data class CheckAppVersionResponse(
    @Json(name = "date") val date: String,
    @Json(name = "pid") val pId: String?,
    @Json(name = "is_update_required") val isUpdateRequired: Boolean,
    @Json(name = "is_update_available") val isUpdateAvailable: Boolean
)
