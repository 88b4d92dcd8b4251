package com.seldedex.ma2.messaging.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A message whose conditions are met and that waits for its trigger event [triggerEventId] to be
 * shown; its row goes once it is shown.
 */
@Entity(tableName = "in_app_message_for_view")
data class InAppMessageForViewEntity(
    @PrimaryKey @ColumnInfo(name = "message_id") val messageId: Int,
    @ColumnInfo(name = "trigger_event_id") val triggerEventId: String,
    @ColumnInfo(name = "priority") val priority: Int,
    @ColumnInfo(name = "start_date") val startDate: String?,
    @ColumnInfo(name = "end_date") val endDate: String?,
    @ColumnInfo(name = "view_type") val viewType: String,
    @ColumnInfo(name = "message") val message: String?,
    @ColumnInfo(name = "transition_url") val transitionUrl: String?,
    @ColumnInfo(name = "transition_parameter") val transitionParameter: String?
)
