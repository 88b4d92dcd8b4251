package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One condition of the group [groupId]: met once the event [eventId] has fired [eventCount] times
 * ([firedCount] counts them).
 */
@Entity(
    tableName = "condition_group_item",
    foreignKeys = [ForeignKey(
        entity = ConditionGroupEntity::class,
        parentColumns = ["group_id"],
        childColumns = ["group_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("group_id"), Index("event_id")]
)
data class ConditionGroupItemEntity(
    @PrimaryKey @ColumnInfo(name = "group_item_id") val groupItemId: Int,
    @ColumnInfo(name = "group_id") val groupId: Int,
    @ColumnInfo(name = "event_id") val eventId: String,
    @ColumnInfo(name = "event_count") val eventCount: Int,
    @ColumnInfo(name = "fired_count") var firedCount: Int = 0
)
