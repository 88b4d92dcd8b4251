/*
 * Room type converters that store each list column of the config tables as a JSON array string and
 * read it back element by element. A null list is stored as null and read back as null. For
 * example, listOf(1, 2) is stored as "[1,2]" and read back as [1, 2].
 */
package com.seldedex.ma2.config.db

import androidx.room.TypeConverter
import org.json.JSONArray

/**
 * Stores the list values as JSON arrays.
 */
class ConfigTypeConverters {

    @TypeConverter
    fun fromBooleanList(value: List<Boolean>?): String? = value?.let { JSONArray(it).toString() }

    @TypeConverter
    fun toBooleanList(value: String?): List<Boolean>? = value?.let { JSONArray(it).run { List(length()) { i -> getBoolean(i) } } }

    @TypeConverter
    fun fromIntList(value: List<Int>?): String? = value?.let { JSONArray(it).toString() }

    @TypeConverter
    fun toIntList(value: String?): List<Int>? = value?.let { JSONArray(it).run { List(length()) { i -> getInt(i) } } }

    @TypeConverter
    fun fromDoubleList(value: List<Double>?): String? = value?.let { JSONArray(it).toString() }

    @TypeConverter
    fun toDoubleList(value: String?): List<Double>? = value?.let { JSONArray(it).run { List(length()) { i -> getDouble(i) } } }

    @TypeConverter
    fun fromStringList(value: List<String>?): String? = value?.let { JSONArray(it).toString() }

    @TypeConverter
    fun toStringList(value: String?): List<String>? = value?.let { JSONArray(it).run { List(length()) { i -> getString(i) } } }
}
