/*
 * Tests the push history screen against a StubServer, with NautilusApp initialized in setUp.
 * launch() builds the activity from its own createIntent. await pumps the main looper until rows
 * or a state view appear. rows() and stateTexts() read only what is visible, so the assertions
 * cover what a user sees: the list with formatted send dates, refresh on pull, the empty state,
 * and the error state with its reload.
 */
package com.seldedex.ma2.notification_ui

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.stubs.server.NotificationEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.view.NautilusListStateView
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NautilusNotificationListViewActivityTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // The screen's requests need the SDK set up before launch.
        assertTrue(initializeNautilusApp())
    }

    @After
    fun tearDown() = server.stop()

    private fun launch(): NautilusNotificationListViewActivity {
        val intent = NautilusNotificationListViewActivity.createIntent(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(NautilusNotificationListViewActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper until [done] holds. */
    private fun await(what: String, done: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never happened: $what")
    }

    /** The visible texts of the rows, top to bottom. */
    private fun NautilusNotificationListViewActivity.rows(): List<List<String>> {
        val recycler = findViewById<RecyclerView>(com.seldedex.ma2.notification_ui.R.id.recycler)
        // A hidden recycler counts as no rows, so an empty or error state never passes for a list.
        if (recycler.visibility != View.VISIBLE) return emptyList()
        // Reads only the children the recycler has laid out, in their child order.
        return (0 until recycler.childCount).map { i ->
            val row = recycler.getChildAt(i)
            listOf(
                row.findViewById<TextView>(R.id.text_view_message).text.toString(),
                row.findViewById<TextView>(R.id.text_view_send_datetime).text.toString()
            )
        }
    }

    private val NautilusNotificationListViewActivity.stateView get() = findViewById<NautilusListStateView>(R.id.list_state_view)

    /** The state's title and reload button, null where hidden. */
    private fun NautilusNotificationListViewActivity.stateTexts(): List<String?> =
        listOf(R.id.ma2_list_state_title, R.id.ma2_list_state_reload_button).map {
            // Null when the state view or the text is hidden, so a hidden title cannot match.
            stateView.findViewById<TextView>(it).takeIf { v -> stateView.isShown && v.isShown }?.text?.toString()
        }

    /**
     * Formats a send date as the rows are expected to show it, in the default locale, with the
     * weekday name.
     */
    private fun day(sendDate: String) =
        OffsetDateTime.parse(sendDate).format(DateTimeFormatter.ofPattern("yyyy年M月d日(E)", Locale.getDefault()))

    @Test
    fun theHistoryIsShownWithItsDatesAndRefreshedOnPull() {
        val activity = launch()
        await("history shown") { activity.rows().size == 3 }
        assertEquals("プッシュ通知履歴", activity.findViewById<Toolbar>(R.id.toolbar).title)
        // Newest first: row 0 is the latest send and row 2 the earliest of the three.
        assertEquals(listOf("今週末は全品10%オフ。お近くの店舗でどうぞ。", day("2026-12-12T10:00:00+09:00")), activity.rows()[0])
        assertEquals(listOf("駅前店が新しくオープンしました。", day("2026-12-05T09:00:00+09:00")), activity.rows()[2])

        // a push is sent meanwhile; the pull brings it in on top
        NotificationEndpoints.history(server) += mapOf(
            "push_id" to 304, "push_id_type" to 1, "push_title" to "お知らせ", "message" to "年末年始の営業時間",
            "send_date" to "2026-12-20T08:00:00+09:00", "trans" to "top"
        )
        // The refresh listener sits in a private field, so reflection reads it and calls onRefresh
        // as a pull would.
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The added push makes four rows and, being sent last, takes row 0.
        await("refreshed") { activity.rows().size == 4 }
        assertEquals(listOf("年末年始の営業時間", day("2026-12-20T08:00:00+09:00")), activity.rows()[0])
    }

    @Test
    fun noHistoryShowsTheEmptyState() {
        // Emptying the stub's history before launch makes the first load return nothing.
        NotificationEndpoints.history(server).clear()
        val activity = launch()
        await("empty state") { activity.stateTexts()[0] != null }
        assertEquals(listOf("コンテンツがありませんでした", "再読み込み"), activity.stateTexts())
    }

    @Test
    fun aFailingServerShowsTheErrorStateAndReloadLoadsTheHistory() {
        // A value of 1 makes one history request fail, so the reload after it succeeds.
        NotificationEndpoints.historyFailures(server).set(1)
        val activity = launch()
        await("error state") { activity.stateTexts()[0] == "通信エラー" }
        assertEquals("再読み込み", activity.stateTexts()[1])

        activity.stateView.findViewById<Button>(R.id.ma2_list_state_reload_button).performClick()
        await("history shown") { activity.rows().size == 3 }
        // Once rows load, the state view is gone entirely, not merely empty.
        assertEquals(View.GONE, activity.stateView.visibility)
    }
}
