package com.seldedex.ma2.util.network

/**
 * The fields that every API request body carries (the request envelope).
 */
interface MaBaasApiRequestInterface {
    val appVersion: String
    val deviceType: Int
    val appLocale: String
    val osVersion: String
    val shopAccountAppId: Int
    val cId: String?
    val pId: String
}
