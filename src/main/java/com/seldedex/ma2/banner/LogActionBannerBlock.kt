/*
 * Sends banner action logs through the shared API client, each request carrying the app's version,
 * locale and OS version plus the account identifiers held by NautilusBanner. The single-action
 * function builds one log entry itself and stamps it with the latest known location, while the
 * list function sends entries the caller already built, unchanged.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.BannerActionLog
import com.seldedex.ma2.banner.api.SetBannerActionLogRequest
import com.seldedex.ma2.banner.api.SetBannerActionLogResponse
import com.seldedex.ma2.format.ktx.toLocationString

internal suspend inline fun logActionBannerBody(
    bannerId: Int,
    actionDatetime: String,
    actionType: BannerActionType
): SetBannerActionLogResponse {
    // Read once so latitude and longitude come from the same location snapshot; when it is null,
    // both coordinates go through toLocationString as null.
    val currentLocation = NautilusBanner.latestLocation
    // Returns the server response as is; failures from setBannerActionLog propagate to the caller.
    return NautilusBanner.apiClient.setBannerActionLog(
        requestObj = SetBannerActionLogRequest(
            NautilusBanner.nautilusAppInfo.appVersion,
            appLocale = NautilusBanner.nautilusAppInfo.appLocale,
            osVersion = NautilusBanner.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusBanner.shopAccountAppId,
            cId = NautilusBanner.cId,
            pId = NautilusBanner.pId,
            bannerActionLogList = listOf(
                BannerActionLog(
                    bannerId,
                    actionDatetime,
                    actionType.typeValue,
                    currentLocation?.latitude.toLocationString(),
                    currentLocation?.longitude.toLocationString()
                )
            )
        )
    )
}

/**
 * Sends the given logs, built by the caller (a list view logs all its banners at once), in one
 * request.
 */
internal suspend fun logActionBannerListBody(
    bannerActionLogList: List<BannerActionLog>
): SetBannerActionLogResponse = NautilusBanner.apiClient.setBannerActionLog(
    requestObj = SetBannerActionLogRequest(
        NautilusBanner.nautilusAppInfo.appVersion,
        appLocale = NautilusBanner.nautilusAppInfo.appLocale,
        osVersion = NautilusBanner.nautilusAppInfo.osVersion,
        shopAccountAppId = NautilusBanner.shopAccountAppId,
        cId = NautilusBanner.cId,
        pId = NautilusBanner.pId,
        bannerActionLogList = bannerActionLogList
    )
)
