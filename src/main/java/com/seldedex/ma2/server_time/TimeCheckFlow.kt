package com.seldedex.ma2.server_time

import com.seldedex.ma2.server_time.api.TimeCheckResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// 時刻確認APIの応答を1件流す Flow
internal fun timeCheckFlow(): Flow<TimeCheckResponse> =
    flow { emit(NautilusServerTime.apiClient!!.timeCheck()) }
