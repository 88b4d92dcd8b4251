/*
 * Converts in-app messages between their API, database and display forms. An API message becomes
 * an InAppMessageEntity, and each of its groups and items becomes a row under ids the caller
 * supplies, since the API types carry none. A stored message can be copied into a queue row for
 * display. A stored message or a queue row becomes a NautilusInAppMessage through toNautilusDo,
 * where a blank or unparsable transition URL such as "abc" turns into null.
 */
package com.seldedex.ma2.messaging

import com.seldedex.ma2.messaging.api.InAppMessage
import com.seldedex.ma2.messaging.db.ConditionGroupEntity
import com.seldedex.ma2.messaging.db.ConditionGroupItemEntity
import com.seldedex.ma2.messaging.db.InAppMessageEntity
import com.seldedex.ma2.messaging.db.InAppMessageForViewEntity
import com.seldedex.ma2.messaging.db.InAppMessageWithConditionAndConditionItems
import com.seldedex.ma2.messaging.view.NautilusInAppMessage
import com.seldedex.ma2.messaging.view.NautilusInAppMessageViewType
import java.net.URL

/**
 * Turns the API's messages into rows of the database, and rows into messages to show.
 */
internal object DomainObjectConvertUtil {

    /** A message without repeat is shown once. */
    fun convertInAppMessageResponseToEntity(src: InAppMessage) = InAppMessageEntity(
        messageId = src.messageId,
        triggerEventId = src.triggerEventId,
        priority = src.priority,
        startDate = src.startDate,
        endDate = src.endDate,
        repeat = src.repeat ?: false,
        intervalType = src.intervalType,
        viewType = src.viewType,
        message = src.message,
        transitionUrl = src.transitionUrl,
        transitionParameter = src.transitionParameter
    )

    /** A condition group of the message [src], under the id [groupId]. */
    fun convertConditionGroupResponseToEntity(groupId: Int, src: InAppMessage) =
        ConditionGroupEntity(groupId = groupId, messageId = src.messageId)

    /**
     * firedCount keeps its default 0, so a new item is unmet until its event fires eventCount
     * times; with eventCount 3, that takes three firings.
     */
    fun convertConditionGroupItemResponseToEntity(itemId: Int, groupId: Int, src: InAppMessage.ConditionGroupItem) =
        ConditionGroupItemEntity(
            groupItemId = itemId,
            groupId = groupId,
            eventId = src.eventId,
            eventCount = src.eventCount
        )

    /**
     * repeat and intervalType are dropped, so the queue row holds only the trigger, priority,
     * dates and the fields needed for display.
     */
    fun convertInAppMessageEntityToForViewEntity(src: InAppMessageEntity) = InAppMessageForViewEntity(
        messageId = src.messageId,
        triggerEventId = src.triggerEventId,
        priority = src.priority,
        startDate = src.startDate,
        endDate = src.endDate,
        viewType = src.viewType,
        message = src.message,
        transitionUrl = src.transitionUrl,
        transitionParameter = src.transitionParameter
    )

    /**
     * Only the embedded message is read; the condition groups and items are ignored.
     */
    fun convertInAppMessageWithConditionEntityToNautilusDo(src: InAppMessageWithConditionAndConditionItems) =
        src.inAppMessage.let {
            // The arguments are positional and several share the type String?, so swapping two of
            // them, for example startDate and endDate, still compiles.
            toNautilusDo(it.messageId, it.viewType, it.message, it.transitionUrl, it.transitionParameter, it.startDate, it.endDate)
        }

    /**
     * Gives the same result as the stored-message conversion whenever the two rows hold the same
     * field values.
     */
    fun convertInAppMessageForViewEntityToNautilusDo(src: InAppMessageForViewEntity) =
        toNautilusDo(src.messageId, src.viewType, src.message, src.transitionUrl, src.transitionParameter, src.startDate, src.endDate)

    /** A blank or malformed URL counts as none. */
    private fun toNautilusDo(
        messageId: Int,
        viewType: String,
        message: String?,
        transitionUrl: String?,
        transitionParameter: String?,
        startDate: String?,
        endDate: String?
    ) = NautilusInAppMessage(
        messageId = messageId,
        viewType = NautilusInAppMessageViewType.fromValue(viewType),
        message = message,
        transitionUrl = transitionUrl?.takeIf { it.isNotBlank() }?.let { runCatching { URL(it) }.getOrNull() },
        transitionParameter = transitionParameter?.takeIf { it.isNotBlank() },
        startDate = startDate,
        endDate = endDate
    )
}
