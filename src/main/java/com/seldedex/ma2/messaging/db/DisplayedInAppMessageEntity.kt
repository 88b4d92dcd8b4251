package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When the message [messageId] was last shown (version 2). A one-shot message that has a row here
 * is not stored again; a repeating one with an interval waits for its interval to pass.
 */
@Entity(tableName = "displayed_in_app_message")
data class DisplayedInAppMessageEntity(
    @PrimaryKey @ColumnInfo(name = "message_id") val messageId: Int,
    @ColumnInfo(name = "displayed_at_epoch_milli") val displayedAtEpochMilli: Long
)
