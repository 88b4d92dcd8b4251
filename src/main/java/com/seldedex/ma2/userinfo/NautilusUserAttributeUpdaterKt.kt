/*
 * Parses a stored year/month/day birthday string into a NautilusZonedDateTime. It reverses the
 * conversion in setBirthday. The JvmName lets Java call it as a static method on
 * NautilusUserAttributeUpdaterKt, passing the string as the first argument.
 */
@file:JvmName("NautilusUserAttributeUpdaterKt")

package com.seldedex.ma2.userinfo

import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusDateTimeParseException
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

import java.util.Locale

/**
 * 誕生日の項目からNautilusZonedDateTimeに変換する.
 * @param formatLocale 日付を変換するフォーマットのロケール
 * @param zoneId タイムゾーン
 */
@Throws(NautilusDateTimeParseException::class)
fun String.fromBirthdayToNautilusZonedDateTime(
    formatLocale: Locale = Locale.JAPAN,
    zoneId: String = "Asia/Tokyo"
): NautilusZonedDateTime {
    // Without overrides the text is interpreted with Locale.JAPAN and Asia/Tokyo before it is
    // formatted with an offset. Parse failures surface as NautilusDateTimeParseException.
    return NautilusZonedDateTime(
        DatetimeProvider.changeFormat(
            this,
            NautilusUserAttributeUpdater.PATTERN_YEAR_MONTH_DAY,
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            formatLocale,
            zoneId
        )
    )
}
