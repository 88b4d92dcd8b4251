package com.seldedex.ma2.messaging.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The in-app messages ("iam_database"). Version 2 added the messages' interval type and the log of
 * displayed messages.
 */
@Database(
    entities = [
        InAppMessageEntity::class,
        ConditionGroupEntity::class,
        ConditionGroupItemEntity::class,
        InAppMessageForViewEntity::class,
        DisplayedInAppMessageEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class InAppMessageDatabase : RoomDatabase() {
    abstract fun inAppMessageDao(): InAppMessageDao
    abstract fun inAppMessageForViewDao(): InAppMessageForViewDao
    abstract fun displayedInAppMessageDao(): DisplayedInAppMessageDao
    abstract fun conditionGroupDao(): ConditionGroupDao
    abstract fun conditionGroupItemDao(): ConditionGroupItemDao
}

/**
 * 1 to 2: the messages get their interval type (none for those already stored), and the log of
 * displayed messages starts empty.
 */
val IN_APP_MESSAGE_MIGRATE_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `in_app_message` ADD COLUMN `interval_type` TEXT")
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `displayed_in_app_message` (`message_id` INTEGER NOT NULL," +
                " `displayed_at_epoch_milli` INTEGER NOT NULL, PRIMARY KEY(`message_id`))"
        )
    }
}
