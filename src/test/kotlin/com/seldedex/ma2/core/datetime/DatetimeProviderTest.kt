/*
 * Exercises DatetimeProvider's formatting, parsing, comparison and date arithmetic on text with
 * offsets, after setUp gives it the ThreeTen util for each test. The expected values are worked
 * out from instants: 23:30 at +09:00 is 14:30 in UTC, and 09:00 at +09:00 on 1970-01-01 is the
 * epoch itself.
 */
package com.seldedex.ma2.core.datetime

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatetimeProviderTest {

    /**
     * This runs before each test, so DatetimeProvider is given the util for every new Robolectric
     * application.
     */
    @Before
    fun setUp() = DatetimeProvider.initialize(RuntimeEnvironment.getApplication(), DatetimeUtilImplThreeTen)

    @Test
    fun changeFormatKeepsTheOffsetOfTheTextOrMovesToTheGivenZone() {
        // With no input pattern and no zone given, the text's own +09:00 offset is kept, so the
        // clock time stays 23:30.
        assertEquals("2024/03/31 23:30", DatetimeProvider.changeFormat("2024-03-31T23:30:00+09:00", null, "yyyy/MM/dd HH:mm"))
        // Moving to UTC subtracts nine hours, and the XXX pattern prints a zero offset as Z.
        assertEquals(
            "2024-03-31T14:30:00Z",
            DatetimeProvider.changeFormat("2024-03-31T23:30:00+09:00", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US, "UTC")
        )
        // a date without time or offset is read in the given zone
        assertEquals(
            "1990-04-01T00:00:00+09:00",
            DatetimeProvider.changeFormat("1990/04/01", "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.JAPAN, "Asia/Tokyo")
        )
    }

    @Test(expected = NautilusDateTimeParseException::class)
    fun malformedTextThrowsParseException() {
        // Month 13 and day 45 are out of range, so parsing throws NautilusDateTimeParseException.
        DatetimeProvider.changeFormat("2024-13-45", null, "yyyy/MM/dd")
    }

    @Test
    fun comparisonsUseTheInstantAcrossOffsets() {
        // 09:00 at +09:00 is 00:00Z, the same instant.
        assertTrue(DatetimeProvider.isEqual("2024-01-01T09:00:00+09:00", "2024-01-01T00:00:00Z"))
        // One second earlier than 09:00 at +09:00, so it is before 00:00Z.
        assertTrue(DatetimeProvider.isBefore("2024-01-01T08:59:59+09:00", "2024-01-01T00:00:00Z"))
        assertTrue(DatetimeProvider.isAfter("2024-01-01T00:00:01Z", "2024-01-01T09:00:00+09:00"))
        assertFalse(DatetimeProvider.isAfter("2024-01-01T09:00:00+09:00", "2024-01-01T00:00:00Z"))
    }

    @Test
    fun epochMillisAndModifiedDates() {
        // 09:00 at +09:00 on 1970-01-01 is 00:00Z, the epoch, so the result is 0.
        assertEquals(0L, DatetimeProvider.getEpochMilli("1970-01-01T09:00:00+09:00", "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US))
        // Adding two months to January 31 lands on March 31, which exists, and one minute moves
        // 10:00 to 10:01.
        assertEquals("2024-03-31T10:01:00+09:00", DatetimeProvider.modifyDatetime("2024-01-31T10:00:00+09:00", month = 2, minute = 1))
        // Unparsable text gives null here, whereas changeFormat throws.
        assertNull(DatetimeProvider.modifyDatetime("not a date", month = 1))
    }
}
