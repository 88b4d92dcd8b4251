package com.seldedex.ma2.banner

import com.seldedex.ma2.banner.api.CategoryListResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.UninitializedPropertyAccessException

// Retries only while the API client has not been initialized yet, after a short wait.
private suspend fun retryIfNotInitialized(e: Throwable): Boolean =
    if (e is UninitializedPropertyAccessException) {
        // Waits before returning true so that retries do not spin while initialization is still
        // running.
        delay(NautilusBanner.waitingForRetry)
        true
    } else {
        false
    }

/**
 * The retryWhen predicate of the category list flow: see [retryIfNotInitialized].
 */
internal fun categoryListRetry(): suspend FlowCollector<CategoryListResponse>.(Throwable, Long) -> Boolean =
    { cause, _ -> retryIfNotInitialized(cause) }
