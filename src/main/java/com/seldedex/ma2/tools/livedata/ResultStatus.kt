package com.seldedex.ma2.tools.livedata

/** How a request ended. */
enum class ResultStatus { SUCCEEDED, WARN, FAILED }
