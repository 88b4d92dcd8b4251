/*
 * Room database of the config values and each app's fetch status. Room generates its
 * implementation, and ConfigTypeConverters lets the list columns be stored as text.
 */
package com.seldedex.ma2.config.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * The config values and their status ("config_database").
 */
@Database(entities = [ConfigValueEntity::class, ConfigStatusEntity::class], version = 1, exportSchema = false)
@TypeConverters(ConfigTypeConverters::class)
abstract class ConfigDatabase : RoomDatabase() {

    abstract fun configValueDao(): ConfigValueDao

    abstract fun configStatusDao(): ConfigStatusDao
}
