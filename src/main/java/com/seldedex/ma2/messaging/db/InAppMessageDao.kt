/*
 * Room queries that find in-app messages ready to be queued. The first group keeps messages with
 * at least one met condition item and does not look at the trigger. The second group keeps
 * messages with no condition items and fired by a given trigger event. Each group is split by
 * interval: no interval with no check of the display log, an interval but never displayed, and for
 * each interval type a last display at least that long ago. The shared SQL fragments are joined
 * into constant query strings by templates.
 */
package com.seldedex.ma2.messaging.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/** Some item of the message has fired as often as it asks. */
private const val ANY_ITEM_MET =
    "in_app_message.message_id IN (SELECT g.message_id FROM condition_group g" +
        " INNER JOIN condition_group_item i ON i.group_id = g.group_id WHERE i.fired_count >= i.event_count)"

/** The message has no condition item at all. */
private const val NO_ITEM =
    "NOT EXISTS (SELECT 1 FROM condition_group g INNER JOIN condition_group_item i ON i.group_id = g.group_id" +
        " WHERE g.message_id = in_app_message.message_id)"

/**
 * message_id is the log's NOT NULL primary key, so the subquery holds no NULL and NOT IN behaves
 * as a plain exclusion.
 */
private const val NEVER_DISPLAYED =
    "in_app_message.message_id NOT IN (SELECT message_id FROM displayed_in_app_message)"

/** Messages of an interval type, last shown at least that long ago (the interval's bound follows). */
private const val DISPLAYED_BEFORE =
    "SELECT in_app_message.*, d.displayed_at_epoch_milli FROM in_app_message" +
        " INNER JOIN displayed_in_app_message d ON d.message_id = in_app_message.message_id" +
        " WHERE in_app_message.interval_type = "

/**
 * Each method returns a plain, possibly empty list and is not suspend, so by Room's default it
 * must be called off the main thread.
 */
@Dao
interface InAppMessageDao {

    @Transaction
    @Query("SELECT * FROM in_app_message WHERE interval_type IS NULL AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeNull(): List<InAppMessageWithConditionAndConditionItems>

    /**
     * Covers a message with an interval that has no display log row yet, which the interval
     * queries below cannot match because they inner-join that log.
     */
    @Transaction
    @Query("SELECT * FROM in_app_message WHERE interval_type IS NOT NULL AND $NEVER_DISPLAYED AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeNotNullLogNull(): List<InAppMessageWithConditionAndConditionItems>

    /**
     * strftime('%s', 'now', '-1 hour') gives the Unix seconds of one hour ago in UTC, and × 1000
     * turns them into milliseconds. With now at 1,000,000 s the bound is 996,400,000 ms, and a
     * display at exactly 996,400,000 passes because the test is <=.
     */
    @Transaction
    @Query("$DISPLAYED_BEFORE'hour' AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 hour') * 1000 AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeHour(): List<InAppMessageWithDisplayedLog>

    /**
     * Same test, with a bound of one day ago.
     */
    @Transaction
    @Query("$DISPLAYED_BEFORE'day' AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 day') * 1000 AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeDay(): List<InAppMessageWithDisplayedLog>

    /**
     * SQLite has no week modifier, so a week is written as '-7 days'.
     */
    @Transaction
    @Query("$DISPLAYED_BEFORE'week' AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-7 days') * 1000 AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeWeek(): List<InAppMessageWithDisplayedLog>

    /**
     * '-1 month' steps back one calendar month, so the span differs from month to month.
     */
    @Transaction
    @Query("$DISPLAYED_BEFORE'month' AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 month') * 1000 AND $ANY_ITEM_MET")
    fun selectSatisfiedIntervalTypeMonth(): List<InAppMessageWithDisplayedLog>

    /**
     * Needs the trigger event id because no fired counts decide these messages; as above, a
     * message without an interval ignores the display log.
     */
    @Transaction
    @Query("SELECT * FROM in_app_message WHERE trigger_event_id = :triggerEventId AND interval_type IS NULL AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeNull(triggerEventId: String): List<InAppMessageWithConditionAndConditionItems>

    /**
     * Covers a message without conditions that has an interval but has never been displayed.
     */
    @Transaction
    @Query("SELECT * FROM in_app_message WHERE trigger_event_id = :triggerEventId AND interval_type IS NOT NULL AND $NEVER_DISPLAYED AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeNotNullLogNull(triggerEventId: String): List<InAppMessageWithConditionAndConditionItems>

    /**
     * Same one-hour bound as for the condition-based messages, limited to the given trigger and to
     * messages without items.
     */
    @Transaction
    @Query("$DISPLAYED_BEFORE'hour' AND in_app_message.trigger_event_id = :triggerEventId AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 hour') * 1000 AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeHour(triggerEventId: String): List<InAppMessageWithDisplayedLog>

    @Transaction
    @Query("$DISPLAYED_BEFORE'day' AND in_app_message.trigger_event_id = :triggerEventId AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 day') * 1000 AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeDay(triggerEventId: String): List<InAppMessageWithDisplayedLog>

    @Transaction
    @Query("$DISPLAYED_BEFORE'week' AND in_app_message.trigger_event_id = :triggerEventId AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-7 days') * 1000 AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeWeek(triggerEventId: String): List<InAppMessageWithDisplayedLog>

    @Transaction
    @Query("$DISPLAYED_BEFORE'month' AND in_app_message.trigger_event_id = :triggerEventId AND d.displayed_at_epoch_milli <= strftime('%s', 'now', '-1 month') * 1000 AND $NO_ITEM")
    fun selectConditionItemsEmptyIntervalTypeMonth(triggerEventId: String): List<InAppMessageWithDisplayedLog>

    /**
     * Ids that are not stored are skipped, and the rows do not follow the order of the arguments.
     */
    @Transaction
    @Query("SELECT * FROM in_app_message WHERE message_id IN (:messageIds)")
    fun selectByMessageId(vararg messageIds: Int): List<InAppMessageWithConditionAndConditionItems>

    @Query("SELECT message_id FROM in_app_message")
    fun selectAllMessageId(): List<Int>

    /**
     * A message with an existing message_id replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg messages: InAppMessageEntity)

    /** Their condition groups and items go with them. */
    @Query("DELETE FROM in_app_message WHERE message_id IN (:messageIds)")
    fun deleteByMessageId(vararg messageIds: Int)

    /**
     * Groups and items go too through their cascading foreign keys; the queue and display-log
     * tables have no foreign key and keep their rows.
     */
    @Query("DELETE FROM in_app_message")
    fun deleteAll()
}
