/*
 * Room data-access interfaces for the in-app messaging tables. One reads a trigger event's
 * candidate messages in display order and prunes them by id. One records and lists displayed
 * messages. Two keep condition groups and their items, whose fired_count is updated and reset.
 * Room generates each implementation, and every insert here uses REPLACE, so writing a row whose
 * key already exists overwrites it instead of failing.
 */
package com.seldedex.ma2.messaging.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface InAppMessageForViewDao {
    /** Highest priority (lowest number) first, then the latest start, then the latest id. */
    @Query("SELECT * FROM in_app_message_for_view WHERE trigger_event_id = :triggerEventId ORDER BY priority ASC, start_date DESC, message_id DESC")
    fun selectByTriggerEventId(triggerEventId: String): List<InAppMessageForViewEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg messages: InAppMessageForViewEntity)

    @Query("DELETE FROM in_app_message_for_view WHERE message_id IN (:messageIds)")
    fun deleteByMessageId(vararg messageIds: Int)

    /**
     * Keeps only the listed ids: passing 3 and 5 deletes every row except messages 3 and 5.
     */
    @Query("DELETE FROM in_app_message_for_view WHERE message_id NOT IN (:messageIds)")
    fun deleteExcludeMessageId(vararg messageIds: Int)
}

@Dao
interface DisplayedInAppMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(displayed: DisplayedInAppMessageEntity)

    @Query("SELECT * FROM displayed_in_app_message")
    fun selectAll(): List<DisplayedInAppMessageEntity>
}

@Dao
interface ConditionGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg groups: ConditionGroupEntity)

    @Query("DELETE FROM condition_group")
    fun deleteAll()
}

@Dao
interface ConditionGroupItemDao {
    @Query("SELECT * FROM condition_group_item WHERE event_id = :eventId")
    fun selectByEventId(eventId: String): List<ConditionGroupItemEntity>

    @Update
    fun update(vararg items: ConditionGroupItemEntity)

    @Query("UPDATE condition_group_item SET fired_count = 0 WHERE group_item_id IN (:groupItemIds)")
    fun resetFiredCount(vararg groupItemIds: Int)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: ConditionGroupItemEntity)

    @Query("DELETE FROM condition_group_item")
    fun deleteAll()
}
