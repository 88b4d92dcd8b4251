/*
 * Checks that a database written with the version 1 schema opens through Room as the current
 * InAppMessageDatabase once IN_APP_MESSAGE_MIGRATE_1_2 runs. A plain SQLite open helper first
 * creates the file under the same name Room opens later. It runs the version 1 statements in
 * onCreate and then closes. Room then finds version 1 on disk and has to migrate it. The test
 * reads the seeded message back through the DAOs to show that its rows survive and that the new
 * parts start empty.
 */
package com.seldedex.ma2.messaging

import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.seldedex.ma2.messaging.db.IN_APP_MESSAGE_MIGRATE_1_2
import com.seldedex.ma2.messaging.db.InAppMessageDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppMessageDatabaseMigrationTest {

    /** The tables of version 1: no interval type, no log of displayed messages. */
    private val version1 = listOf(
        "CREATE TABLE `in_app_message` (`message_id` INTEGER NOT NULL, `trigger_event_id` TEXT NOT NULL, `priority` INTEGER NOT NULL, `start_date` TEXT, `end_date` TEXT, `repeat` INTEGER NOT NULL, `view_type` TEXT NOT NULL, `message` TEXT, `transition_url` TEXT, `transition_parameter` TEXT, PRIMARY KEY(`message_id`))",
        "CREATE TABLE `condition_group` (`group_id` INTEGER NOT NULL, `message_id` INTEGER NOT NULL, PRIMARY KEY(`group_id`), FOREIGN KEY(`message_id`) REFERENCES `in_app_message`(`message_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE INDEX `index_condition_group_message_id` ON `condition_group` (`message_id`)",
        "CREATE TABLE `condition_group_item` (`group_item_id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `event_id` TEXT NOT NULL, `event_count` INTEGER NOT NULL, `fired_count` INTEGER NOT NULL, PRIMARY KEY(`group_item_id`), FOREIGN KEY(`group_id`) REFERENCES `condition_group`(`group_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE INDEX `index_condition_group_item_group_id` ON `condition_group_item` (`group_id`)",
        "CREATE INDEX `index_condition_group_item_event_id` ON `condition_group_item` (`event_id`)",
        "CREATE TABLE `in_app_message_for_view` (`message_id` INTEGER NOT NULL, `trigger_event_id` TEXT NOT NULL, `priority` INTEGER NOT NULL, `start_date` TEXT, `end_date` TEXT, `view_type` TEXT NOT NULL, `message` TEXT, `transition_url` TEXT, `transition_parameter` TEXT, PRIMARY KEY(`message_id`))",
        "INSERT INTO in_app_message VALUES (7, 'show push list', 1, NULL, NULL, 0, 'toast', 'kept', NULL, 'top')",
        "INSERT INTO condition_group VALUES (0, 7)",
        "INSERT INTO condition_group_item VALUES (0, 0, 'show push list', 2, 1)"
    )

    @Test
    fun aVersion1DatabaseOpensAsVersion2WithItsMessages() {
        val context = RuntimeEnvironment.getApplication()
        // Reading writableDatabase is what makes the helper create the file and call onCreate;
        // closing it before Room opens the same name leaves the file with a single owner.
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("iam_database")
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    // The statements run in list order, so each table exists before the rows and
                    // foreign keys that point at it.
                    override fun onCreate(db: SupportSQLiteDatabase) = version1.forEach(db::execSQL)
                    // Left empty: this helper is only opened at version 1, so no upgrade is asked
                    // of it.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }).build()
        ).apply { writableDatabase; close() }

        // Room checks the migrated tables against version 2's and throws on any difference
        val database = Room.databaseBuilder(context, InAppMessageDatabase::class.java, "iam_database")
            .addMigrations(IN_APP_MESSAGE_MIGRATE_1_2).allowMainThreadQueries().build()
        // Message 7, with group 0 and item 0, was inserted above; single() fails if the migration
        // lost or duplicated it.
        val message = database.inAppMessageDao().selectByMessageId(7).single()
        // The interval type is absent from version 1, so a migrated row must carry null.
        assertNull(message.inAppMessage.intervalType)
        // A fired count of 1 is the seeded value, showing that counts already reached survive the
        // migration.
        assertEquals(1, message.groups.single().groupItems.single().firedCount)
        // The log of displayed messages is new in version 2 and must start empty.
        assertEquals(0, database.displayedInAppMessageDao().selectAll().size)
        database.close()
    }
}
