/*
 * Deletes the given message ids from both the message table and the for-view table.
 */
package com.seldedex.ma2.messaging

internal fun pullMessage(messageIds: IntArray) {
    NautilusMessaging.inAppMessageDatabase.inAppMessageDao()
        .deleteByMessageId(*messageIds)
    val inAppMessageForViewDao = NautilusMessaging.inAppMessageDatabase.inAppMessageForViewDao()
    inAppMessageForViewDao.deleteByMessageId(*messageIds)
}
