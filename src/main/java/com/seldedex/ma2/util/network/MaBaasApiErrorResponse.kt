package com.seldedex.ma2.util.network

/**
 * The error body that the API servers send with a non-2xx status:
 * `{"date", "error_msg", "error_code", "pid"?}`. Each API client parses it into its own class.
 */
interface MaBaasApiErrorResponse {
    val date: String
    val errorMessage: String
    val errorCode: String
}
