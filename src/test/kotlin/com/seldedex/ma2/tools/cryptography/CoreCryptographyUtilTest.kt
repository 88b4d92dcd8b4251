/*
 * Checks that CoreCryptographyUtilImpl keeps a saved value across a second initialize, returns
 * null for a key that is unknown or removed, and writes no shared-preferences file containing the
 * saved text as it was given.
 */
package com.seldedex.ma2.tools.cryptography

import android.content.Context
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreCryptographyUtilTest {

    @Test
    fun savedValueLoadsBackAfterReopeningAndIsNotStoredInPlainText() {
        val context = RuntimeEnvironment.getApplication()
        CoreCryptographyUtilImpl.initialize(context)
        CoreCryptographyUtilImpl.save("card", "1234-5678-PIN")

        // The second initialize comes before load, so the value must survive it.
        CoreCryptographyUtilImpl.initialize(context)
        assertEquals("1234-5678-PIN", CoreCryptographyUtilImpl.load("card"))
        assertNull(CoreCryptographyUtilImpl.load("missing"))

        val files = File(context.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty()
        // At least one file must exist, so the plain-text check below cannot pass on an empty
        // directory.
        assertFalse(files.isEmpty())
        // The test fails if any file's content contains the value as saved.
        assertFalse(files.any { it.readText().contains("1234-5678-PIN") })

        CoreCryptographyUtilImpl.remove("card")
        assertNull(CoreCryptographyUtilImpl.load("card"))
    }
}
