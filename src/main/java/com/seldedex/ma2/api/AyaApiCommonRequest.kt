/*
 * Marks request bodies for these APIs as MaBaasApiRequestInterface types.
 */
package com.seldedex.ma2.api

import com.seldedex.ma2.util.network.MaBaasApiRequestInterface

interface AyaApiCommonRequest : MaBaasApiRequestInterface
