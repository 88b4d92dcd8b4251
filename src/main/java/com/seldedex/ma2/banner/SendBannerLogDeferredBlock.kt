/*
 * Sends a batch of banner logs in one request as an async job, mapping each BannerLog to a
 * BannerActionLog with its banner id, its time as dateTimeString and its action type code.
 * deferredSendBannerLog starts the send in the caller's scope and returns the Deferred, which the
 * caller can await to wait for the request.
 */
package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.BannerActionLog
import com.seldedex.ma2.banner.api.SetBannerActionLogRequest
import com.seldedex.ma2.format.ktx.toLocationString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

private suspend inline fun sendBannerLogDeferredBlock(
    bannerLogList: List<BannerLog>
) {
    // Read once before mapping, so every entry in the batch gets the same coordinates, even for
    // actions logged at different times.
    val currentLocation = NautilusBanner.latestLocation
    NautilusBanner.apiClient.setBannerActionLog(
        requestObj = SetBannerActionLogRequest(
            NautilusBanner.nautilusAppInfo.appVersion,
            appLocale = NautilusBanner.nautilusAppInfo.appLocale,
            osVersion = NautilusBanner.nautilusAppInfo.osVersion,
            shopAccountAppId = NautilusBanner.shopAccountAppId,
            cId = NautilusBanner.cId,
            pId = NautilusBanner.pId,
            bannerActionLogList = bannerLogList.map {
                BannerActionLog(
                    it.banner.bannerId,
                    it.actionDatetime.dateTimeString,
                    it.actionType.typeValue,
                    currentLocation?.latitude.toLocationString(),
                    currentLocation?.longitude.toLocationString()
                )
            }
        )
    )
}

/**
 * Starts [sendBannerLogDeferredBlock] in this scope.
 */
internal fun CoroutineScope.deferredSendBannerLog(bannerLogList: List<BannerLog>): Deferred<Unit> =
    async { sendBannerLogDeferredBlock(bannerLogList) }
