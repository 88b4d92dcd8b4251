/*
 * Saves the response's in-app message list through the NautilusMessaging saveToDatabase extension
 * and skips a null list.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.messaging.api.GetInAppMessageResponse
import com.seldedex.ma2.tools.logging.Plank
import kotlinx.coroutines.yield

internal suspend fun saveInAppMessages(response: GetInAppMessageResponse) {
    Plank.v("start")
    // yield lets a cancelled caller stop before the database write.
    yield()

    response.result.inAppMessageList?.let {
        with(NautilusMessaging) { it.saveToDatabase() }
    }
    Plank.v("finish")
}
