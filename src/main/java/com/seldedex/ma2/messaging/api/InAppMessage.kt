package com.seldedex.ma2.messaging.api

import com.squareup.moshi.Json

/**
 * One in-app message of the API. It is queued when an event [triggerEventId] arrives and every
 * condition group has an item whose event has fired [ConditionGroupItem.eventCount] times (groups
 * are ANDed, the items of a group ORed). [viewType] is "toast" or "modal"; [intervalType] ("hour",
 * "day", "week", "month" or null) is the least time between two displays of a repeating message.
 * Dates are ISO 8601 with offset.
 */
data class InAppMessage(
    @Json(name = "message_id") val messageId: Int,
    @Json(name = "trigger_event_id") val triggerEventId: String,
    @Json(name = "priority") val priority: Int,
    @Json(name = "start_date") val startDate: String?,
    @Json(name = "end_date") val endDate: String?,
    @Json(name = "repeat") val repeat: Boolean?,
    @Json(name = "interval_type") val intervalType: String?,
    @Json(name = "view_type") val viewType: String,
    @Json(name = "message") val message: String?,
    @Json(name = "transition_url") val transitionUrl: String?,
    @Json(name = "transition_parameter") val transitionParameter: String?,
    @Json(name = "condition_group_list") val conditionGroupList: List<ConditionGroup>
) {
    data class ConditionGroup(
        @Json(name = "condition_group_item_list") val conditionGroupItemList: List<ConditionGroupItem>?
    )

    data class ConditionGroupItem(
        @Json(name = "event_id") val eventId: String,
        @Json(name = "event_count") val eventCount: Int
    )
}
