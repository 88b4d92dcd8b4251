package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Relation

/**
 * A message with its condition groups and their items.
 */
data class InAppMessageWithConditionAndConditionItems(
    @Embedded val inAppMessage: InAppMessageEntity,
    @Relation(
        entity = ConditionGroupEntity::class,
        parentColumn = "message_id",
        entityColumn = "message_id"
    )
    val groups: List<ConditionGroupWithItems>
)

/**
 * A condition group with its items.
 */
data class ConditionGroupWithItems(
    @Embedded val group: ConditionGroupEntity,
    @Relation(parentColumn = "group_id", entityColumn = "group_id")
    val groupItems: List<ConditionGroupItemEntity>
)

/**
 * A message with an interval, with the time it was last shown.
 */
data class InAppMessageWithDisplayedLog(
    @Embedded val inAppMessage: InAppMessageEntity,
    @Relation(
        entity = ConditionGroupEntity::class,
        parentColumn = "message_id",
        entityColumn = "message_id"
    )
    val groups: List<ConditionGroupWithItems>,
    @ColumnInfo(name = "displayed_at_epoch_milli") val displayedAtEpochMilli: Long
) {
    val inAppMessageWithConditionAndConditionItems: InAppMessageWithConditionAndConditionItems
        get() = InAppMessageWithConditionAndConditionItems(inAppMessage, groups)
}
