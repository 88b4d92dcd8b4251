package com.seldedex.ma2.lottery.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo

/**
 * Client of the lottery back end. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException.
 */
internal interface LotteryApiClient {
    /** Sent as the X-DearOne-Secret header. */
    val apiKey: String

    val developmentEnvironment: DevelopmentEnvironment

    val appInfo: NautilusAppInfo

    /** くじ一覧取得 */
    suspend fun getLotteryList(request: GetLotteryListRequest): GetLotteryListResponse

    /** くじ件数取得 */
    suspend fun getLotteryCount(request: GetLotteryCountRequest): GetLotteryCountResponse

    /** 抽選間隔チェック */
    suspend fun checkInterval(request: CheckIntervalRequest): CheckIntervalResponse

    /** 抽選実行 */
    suspend fun executeLottery(request: ExecuteLotteryRequest): ExecuteLotteryResponse
}
