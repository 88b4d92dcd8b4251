package com.seldedex.ma2.lottery.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

/**
 * Marker type for the lottery request bodies.
 */
internal interface LotteryApiCommonRequest : MaBaasApiRequestInterface
