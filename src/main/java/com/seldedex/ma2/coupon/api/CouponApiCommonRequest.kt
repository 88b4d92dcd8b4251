package com.seldedex.ma2.coupon.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

/**
 * The common fields of every coupon request body. It adds nothing to MaBaasApiRequestInterface.
 */
internal interface CouponApiCommonRequest : MaBaasApiRequestInterface
