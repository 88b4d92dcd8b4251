package com.seldedex.ma2.notification.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

/**
 * Fields that every request of the push service sends besides the common MaBaas ones: the stage
 * and the API version of the push service.
 */
interface PushServiceApiCommonRequest : MaBaasApiRequestInterface {
    val stage: String?
    val apiVersion: Int
}
