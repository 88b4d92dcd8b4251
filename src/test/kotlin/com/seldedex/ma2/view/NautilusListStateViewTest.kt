/*
 * Checks that NautilusListStateView holds separate texts and actions for its loading, error and
 * empty states, all set up front, and shows the right one when state is switched. The same title
 * TextView and reload Button serve several states, so the test looks them up once and rereads
 * their contents after each switch; LOADED hides the whole view.
 */
package com.seldedex.ma2.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusListStateViewTest {

    @Test
    fun switchesBetweenItsStatesAndRunsTheReloadAction() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = NautilusListStateView(activity)
        activity.setContentView(view)
        // Both reload lambdas bump the same counter, so a count of 1 after one click shows that
        // only one of them ran.
        var reloads = 0
        view.loading("Loading…")
        view.error("Could not load", "Check the network", "Reload") { reloads++ }
        view.empty("No items", "Nothing yet", false, "Reload") { reloads++ }
        val title = view.findViewById<TextView>(R.id.ma2_list_state_title)
        val button = view.findViewById<Button>(R.id.ma2_list_state_reload_button)

        view.state(ListLoadState.LOADING)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ma2_list_state_loading_group).visibility)
        assertEquals("Loading…", view.findViewById<TextView>(R.id.ma2_list_state_loading_text).text.toString())

        view.state(ListLoadState.ERROR)
        assertEquals(View.GONE, view.findViewById<View>(R.id.ma2_list_state_loading_group).visibility)
        assertEquals("Could not load", title.text.toString())
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        assertEquals(1, reloads)

        view.state(ListLoadState.EMPTY)
        assertEquals("No items", title.text.toString())
        assertEquals(View.GONE, button.visibility)

        view.state(ListLoadState.LOADED)
        assertEquals(View.GONE, view.visibility)
    }
}
