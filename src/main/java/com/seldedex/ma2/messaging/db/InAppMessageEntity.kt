package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A fetched in-app message. Its condition groups and their items hang off it and are deleted with
 * it. [intervalType] ("hour", "day", "week", "month" or null) came with version 2.
 */
@Entity(tableName = "in_app_message")
data class InAppMessageEntity(
    @PrimaryKey @ColumnInfo(name = "message_id") val messageId: Int,
    @ColumnInfo(name = "trigger_event_id") val triggerEventId: String,
    @ColumnInfo(name = "priority") val priority: Int,
    @ColumnInfo(name = "start_date") val startDate: String?,
    @ColumnInfo(name = "end_date") val endDate: String?,
    @ColumnInfo(name = "repeat") val repeat: Boolean,
    @ColumnInfo(name = "interval_type") val intervalType: String?,
    @ColumnInfo(name = "view_type") val viewType: String,
    @ColumnInfo(name = "message") val message: String?,
    @ColumnInfo(name = "transition_url") val transitionUrl: String?,
    @ColumnInfo(name = "transition_parameter") val transitionParameter: String?
)
