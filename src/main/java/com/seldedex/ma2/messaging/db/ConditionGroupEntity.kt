package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One condition group of the message [messageId]: met when any of its items is met.
 */
@Entity(
    tableName = "condition_group",
    foreignKeys = [ForeignKey(
        entity = InAppMessageEntity::class,
        parentColumns = ["message_id"],
        childColumns = ["message_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("message_id")]
)
data class ConditionGroupEntity(
    @PrimaryKey @ColumnInfo(name = "group_id") val groupId: Int,
    @ColumnInfo(name = "message_id") val messageId: Int
)
