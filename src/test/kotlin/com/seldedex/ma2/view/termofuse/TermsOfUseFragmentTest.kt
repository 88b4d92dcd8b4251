/*
 * Checks that TermsOfUseFragment shows the terms_of_use.txt asset word for word and sets the
 * action bar title from the other_list_term_of_use string. The theme is set on the activity before
 * setup, because a theme set after its views are created does not restyle them, and the fragment
 * is added with commitNow before the main looper is idled.
 */
package com.seldedex.ma2.view.termofuse

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TermsOfUseFragmentTest {

    @Test
    fun showsTheTextOfTheAsset() {
        // the screen's view event carries a time: the app starts the clock before any screen
        DatetimeProvider.initialize(RuntimeEnvironment.getApplication(), DatetimeUtilImplThreeTen)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Ma2_NoActionBar)
        val activity = controller.setup().get()
        val fragment = TermsOfUseFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        // Reads the asset itself, so the test holds no copy of the text and follows any edit to
        // it.
        val expected = RuntimeEnvironment.getApplication().assets.open("terms_of_use.txt").bufferedReader().use { it.readText() }
        assertEquals(expected, fragment.requireView().findViewById<TextView>(R.id.text_term_of_use_).text.toString())
        assertEquals(activity.getString(R.string.other_list_term_of_use), activity.supportActionBar?.title)
    }
}
