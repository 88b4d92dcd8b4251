package com.seldedex.ma2.tools.livedata

/**
 * The outcome of one request of a view model, posted through LiveData: which request
 * ([requestType], the caller's request-type value), how it ended, and the error text if any.
 */
class RequestResult(
    val requestType: Int,
    resultStatus: ResultStatus,
    exceptionLog: String? = null,
) {
    val status: ResultStatus = resultStatus
    val message: String? = exceptionLog
}
