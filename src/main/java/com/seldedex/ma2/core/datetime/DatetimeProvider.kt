package com.seldedex.ma2.core.datetime

import android.app.Application
import java.util.Locale
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField
import org.threeten.bp.temporal.TemporalAccessor

/**
 * Date-time texts of the SDK: the API's "yyyy-MM-dd'T'HH:mm:ssXXX" with its offset, and the
 * formats that screens show.
 */
object DatetimeProvider {

    private const val PATTERN_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssXXX"

    fun initialize(application: Application, datetimeUtil: DatetimeUtil) {
        datetimeUtil.initialize(application)
    }

    private fun formatter(pattern: String, locale: Locale = Locale.getDefault()) =
        DateTimeFormatterBuilder().appendPattern(pattern)
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .toFormatter(locale)

    /**
     * Reads [text] with [pattern] (the API format when null). A text without an offset or zone is
     * taken in [zone].
     */
    private fun parse(text: String, pattern: String?, locale: Locale = Locale.getDefault(), zone: ZoneId = ZoneId.systemDefault()): ZonedDateTime =
        try {
            val parsed: TemporalAccessor = formatter(pattern ?: PATTERN_ISO_8601, locale).parse(text)
            when {
                parsed.isSupported(ChronoField.OFFSET_SECONDS) -> OffsetDateTime.from(parsed).toZonedDateTime()
                else -> LocalDateTime.from(parsed).atZone(zone)
            }
        } catch (e: RuntimeException) {
            throw NautilusDateTimeParseException("cannot parse \"$text\" as \"${pattern ?: PATTERN_ISO_8601}\"", e)
        }

    /** Now, in the API format and the device's zone. */
    fun now(): String = ZonedDateTime.now().format(formatter(PATTERN_ISO_8601))

    fun nowEpochMilli(): Long = System.currentTimeMillis()

    fun getEpochMilli(text: String, pattern: String, locale: Locale): Long =
        parse(text, pattern, locale).toInstant().toEpochMilli()

    /** [text] has no offset: it is a date-time of the device's zone. */
    fun getEpochMilliFromLocalDateTime(text: String, pattern: String): Long =
        parse(text, pattern).toInstant().toEpochMilli()

    fun getDateTimeString(epochMilli: Long, pattern: String): String? = runCatching {
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), ZoneId.systemDefault()).format(formatter(pattern))
    }.getOrNull()

    fun convertNautilusZonedDateTime(text: String): NautilusZonedDateTime = NautilusZonedDateTime(text)

    /**
     * Rewrites [src] from [fromPattern] (the API format when null) into [toPattern], in the zone
     * of the text, or in [zoneId] when given.
     * @throws NautilusDateTimeParseException when [src] does not match [fromPattern].
     */
    fun changeFormat(
        src: String,
        fromPattern: String?,
        toPattern: String,
        locale: Locale = Locale.getDefault(),
        zoneId: String? = null
    ): String {
        val zone = zoneId?.let { ZoneId.of(it) }
        val parsed = parse(src, fromPattern, locale, zone ?: ZoneId.systemDefault())
        return (zone?.let { parsed.withZoneSameInstant(it) } ?: parsed).format(DateTimeFormatter.ofPattern(toPattern, locale))
    }

    /** [date] (API format) moved by the given months and minutes, in the API format; null if unreadable. */
    fun modifyDatetime(date: String, month: Int = 0, minute: Int = 0): String? = runCatching {
        parse(date, null).plusMonths(month.toLong()).plusMinutes(minute.toLong()).format(formatter(PATTERN_ISO_8601))
    }.getOrNull()

    fun isEqual(a: String, b: String): Boolean = parse(a, null).toInstant() == parse(b, null).toInstant()

    fun isBefore(a: String, b: String): Boolean = parse(a, null).toInstant().isBefore(parse(b, null).toInstant())

    fun isAfter(a: String, b: String): Boolean = parse(a, null).toInstant().isAfter(parse(b, null).toInstant())
}
