package com.seldedex.ma2.identify.api

/**
 * Client of the identify API. A non-2xx answer is thrown as MaBaasApiInvalidStatusCodeException
 * with an [IdentifyApiCommonErrorResponse].
 */
internal interface IdentifyApiClient {
    /** Asks the server for this install's pId and cId; the ones already held are sent along. */
    suspend fun getPId(request: GetPIdRequest): GetPIdResponse

    /** Links a manage code (and the user's external id) to the pId. */
    suspend fun setManageCode(request: SetManageCodeRequest): SetManageCodeResponse
}
