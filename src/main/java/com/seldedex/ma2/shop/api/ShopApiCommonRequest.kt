package com.seldedex.ma2.shop.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

/**
 * Fields every shop request body carries (app version, device type, locale, OS version, shop
 * account app id, cid and pid), as declared by MaBaasApiRequestInterface.
 */
interface ShopApiCommonRequest : MaBaasApiRequestInterface
