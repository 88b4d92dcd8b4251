package com.seldedex.ma2.lottery.api

import com.squareup.moshi.Json

/**
 * くじ一覧取得への[POST] リクエストデータ: every open lottery, or only [lotteryId] when given.
 */
internal data class GetLotteryListRequest(
    @Json(name = "a_app_version") override val appVersion: String,
    @Json(name = "n_device_type") override val deviceType: Int = 2,
    @Json(name = "a_app_locale") override val appLocale: String,
    @Json(name = "a_os_version") override val osVersion: String,
    @Json(name = "n_shop_account_app_id") override val shopAccountAppId: Int,
    @Json(name = "a_cid") override val cId: String?,
    @Json(name = "a_pid") override val pId: String,
    @Json(name = "n_lottery_id") val lotteryId: Int?,
    /** 1: leave out the lotteries whose period has ended */
    @Json(name = "n_flg_ignore_ending_lottery") val flgIgnoreEndingLottery: Int?
) : LotteryApiCommonRequest
