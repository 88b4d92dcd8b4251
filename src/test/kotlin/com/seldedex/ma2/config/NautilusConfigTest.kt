/*
 * Checks that NautilusConfig serves values from the app's config and from the test module's config
 * file, in every scalar and array kind, and that they are still there after a second
 * initialization. The test clears NautilusConfig's shared state with resetNautilusConfig and
 * requests activation before NautilusApp.initialize. It then blocks in awaitConfigActivated before
 * reading anything. For the restart, only isInitialized is cleared, so the values must come back
 * from the database already written.
 */
package com.seldedex.ma2.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusConfigTest {

    @Test
    fun valuesOfTheAppAndOfAModuleReadInEveryKindAndOutliveARestart() {
        // This must come first: objects outlive a Robolectric test, so isInitialized and activated
        // could otherwise carry over from an earlier test.
        resetNautilusConfig()
        // requested before initialization, as MAApplication does
        NautilusConfig.activate()
        assertTrue(initializeNautilusApp())
        // A successful initialize does not mean the values are stored yet; reads before this point
        // could see only the defaults.
        awaitConfigActivated()

        assertEquals("top", NautilusConfig.getValueForKey("app_tab_bar_item_1_screen", "").stringValue)
        assertEquals("更新しない", NautilusConfig.getValueForKey("app_update_cancel", "").stringValue)
        assertModuleValues()
        // A key that is in no config file falls back to the default passed in, 7 here.
        assertEquals(7, NautilusConfig.getValueForKey("configtest_unknown", 7).intValue)

        // the module starts again on the same database: the values are still there
        NautilusConfig.isInitialized.set(false)
        // Unlike resetNautilusConfig, this restart leaves the activated flag as it was, and no
        // awaitConfigActivated follows: the values must be readable as soon as initialization
        // reports.
        assertTrue(initializeNautilusApp())
        assertModuleValues()
    }

    /**
     * Every default passed here differs from its expected value (false against true, 0 against 42,
     * empty lists against filled ones), so a missing key fails the assertion instead of passing on
     * its fallback.
     */
    private fun assertModuleValues() = NautilusConfig.run {
        assertEquals(true, getValueForKey("configtest_boolean", false).boolean)
        assertEquals(42, getValueForKey("configtest_int", 0).intValue)
        assertEquals(2000000000L, getValueForKey("configtest_long", 0L).longValue)
        // The delta 0.0 demands an exact match, which works because 2.5 is exactly representable
        // as a double.
        assertEquals(2.5, getValueForKey("configtest_double", 0.0).doubleValue!!, 0.0)
        assertEquals("from the module file", getValueForKey("configtest_string", "").stringValue)
        assertEquals(listOf(true, false), getBooleanArrayValueForKey("configtest_boolean_array", listOf()).booleanArrayValue)
        assertEquals(listOf(1, 2, 3), getIntArrayValueForKey("configtest_int_array", listOf()).intArrayValue)
        assertEquals(listOf(0.5, 1.5), getDoubleArrayValueForKey("configtest_double_array", listOf()).doubleArrayValue)
        assertEquals(listOf("a", "b"), getStringArrayValueForKey("configtest_string_array", listOf()).stringArrayValue)
    }
}
