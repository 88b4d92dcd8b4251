/*
 * Drives the content screens (the tabbed list, the detail and the favourite list) in Robolectric
 * against a StubServer started for each test. The tests check both what the screens show and what
 * reached the server. Each test builds an activity and then polls with waitUntil, which advances
 * the main looper and sleeps between checks so that background requests can post back.
 * favourites() and viewLogs() read what the stub recorded. setUp starts the server before
 * initializing NautilusApp, and tearDown clears NautilusAnalytics' private userProperties map
 * because that object outlives the test.
 */
package com.seldedex.ma2.content

import android.app.Activity
import android.os.Looper
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.content.view.CommonContentListPagerActivity
import com.seldedex.ma2.content.view.ContentDetailActivity
import com.seldedex.ma2.content.view.FavoriteContentListActivity
import com.seldedex.ma2.content.viewmodel.CommonContentDetailViewModel
import com.seldedex.ma2.content.viewmodel.CommonContentListViewModel
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.stubs.server.ContentEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.tools.livedata.ResultStatus
import com.seldedex.ma2.view.ListLoadState
import com.seldedex.ma2.view.NautilusListStateView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ContentScreensTest {

    /**
     * A new server is started for each test and stopped in tearDown.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        initializeNautilusApp()
        // Only the content module's flag is asserted; the Boolean returned by
        // initializeNautilusApp is ignored.
        assertTrue(NautilusContent.isInitialized.get())
    }

    @After
    fun tearDown() {
        server.stop()
        // Robolectric keeps objects between tests: the favourite user properties that the screens
        // set are dropped, as in a new process
        (NautilusAnalytics::class.java.getDeclaredField("userProperties").apply { isAccessible = true }
            .get(NautilusAnalytics) as MutableMap<*, *>).clear()
    }

    /** Runs the main looper (and its frames) until [done], or fails after about 15 s on a loaded machine. */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // Each round moves the looper's clock 20 ms forward, so delayed posts and frames run, then
        // sleeps 10 ms of real time for other threads. The 1500 rounds give about 30 s of looper
        // time before the test fails with the given description.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /**
     * This returns only the children currently laid out, not every adapter item, so a row counts
     * only if it fits on the screen; the list test's tall h1200dp qualifier gives room for its six
     * rows.
     */
    private fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * first throws NoSuchElementException when no laid-out row has that title.
     */
    private fun RecyclerView.row(title: String) = rows().first { it.text(R.id.text_view_title) == title }
    /**
     * This is the collection the stub keeps for the current identified user. Tests both check
     * membership in it and add to it directly, standing in for a change made elsewhere.
     */
    private fun favourites() = ContentEndpoints.favourites(server, NautilusIdentify.pId)
    private fun viewLogs() = ContentEndpoints.viewLogs(server)

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    fun listShowsTheCategoriesAsTabsAndEachTabsContents() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its fragments exist once this returns.
        val activity = Robolectric.buildActivity(CommonContentListPagerActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // Five tabs: the overall tab followed by the four categories.
        waitUntil("tabs") { tabs.tabCount == 5 }
        assertEquals(
            listOf("すべて", "お知らせ", "キャンペーン", "イベント", "セール"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )

        // the overall tab: common, private and favourite-shop contents, newest first, each with its date
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        // The pager's host fragment is the activity's first fragment. ViewPager2's
        // FragmentStateAdapter tags each page fragment "f" plus its item id, which by default is
        // the position, so this finds the page on screen.
        fun pageFragment() = activity.supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag("f${pager.currentItem}")!!
        // Each helper looks the page up again on every call, so it still finds the right views
        // after the page is recreated or the pager moves to another tab.
        fun page() = pageFragment().requireView()
        fun list() = page().findViewById<RecyclerView>(R.id.recycler)
        // The six rows are the common, private and favourite-shop contents together.
        waitUntil("the overall list") { list().childCount == 6 }
        assertEquals(
            listOf("春のセール", "ポイント2倍キャンペーン", "会員様へのプレゼントのご案内", "駅前店からのお知らせ", "年末年始の営業時間のお知らせ", "新店オープン"),
            list().rows().map { it.text(R.id.text_view_title) }
        )
        // The list shows only the date, while the detail screen adds the time.
        assertEquals("2025年3月10日", list().rows().first().text(R.id.text_view_publish_start_datetime))
        // The third and sixth rows start as favourites.
        assertEquals(listOf(false, false, true, false, false, true), list().rows().map { it.findViewById<CheckBox>(R.id.checkbox_favorite).isChecked })

        // the favourite toggle reaches the stub
        list().row("ポイント2倍キャンペーン").findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        // This polls the stub's record rather than the checkbox, so it proves the request arrived.
        waitUntil("102 a favourite") { 102 in favourites() }
        // the list's own reload after the toggle ends first: a reload that starts while another is
        // being shown makes the paging library drop the changes of the one shown
        val listViewModel = ViewModelProvider(pageFragment())[CommonContentListViewModel::class.java]
        // Both conditions must hold: the view model's request has succeeded, and the state view
        // shows LOADED, so the reloaded page is the one on screen.
        waitUntil("the reload after the toggle") { listViewModel.requestResult.value?.status == ResultStatus.SUCCEEDED &&
            page().findViewById<NautilusListStateView>(R.id.list_state_view).currentState == ListLoadState.LOADED }

        // pull-to-refresh reloads: a favourite added elsewhere shows
        favourites().add(101)
        // SwipeRefreshLayout gives no public way to fire its listener (setRefreshing does not
        // notify it), so reflection reads the private mListener and calls onRefresh, as a swipe
        // would.
        val swipe = page().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Content 101 is the row titled "年末年始の営業時間のお知らせ", as the detail test shows. Only that
        // row's checkbox is checked here, not the row count.
        waitUntil("101 checked after the refresh") {
            list().rows().any { it.text(R.id.text_view_title) == "年末年始の営業時間のお知らせ" && it.findViewById<CheckBox>(R.id.checkbox_favorite).isChecked }
        }

        // a category tab shows its own contents; an empty one shows the empty state
        pager.currentItem = 2
        // Position 2 is the "キャンペーン" tab. The rows are compared as a set, so their order is not
        // checked here.
        waitUntil("the campaign list") { list().rows().map { it.text(R.id.text_view_title) }.toSet() == setOf("ポイント2倍キャンペーン", "会員様へのプレゼントのご案内", "新店オープン") }
        pager.currentItem = 3
        // Position 3, "イベント", has no contents.
        waitUntil("the empty state") { page().findViewById<NautilusListStateView>(R.id.list_state_view).currentState == ListLoadState.EMPTY }
        // In the empty state the list itself is hidden, not just left without rows.
        assertEquals(View.GONE, list().visibility)
    }

    @Test
    fun detailShowsCommonPrivateAndFavouriteShopContentsAndLogsTheirViews() {
        data class Shown(val title: String, val date: String, val categories: String, val text: String, val image: Int)
        // The three ids are one of each kind named in the test's name, in that order. Each id gets
        // its own activity, and the fields are read only once loading has finished.
        val shown = listOf(101, 201, 301).map { id ->
            val activity = Robolectric.buildActivity(ContentDetailActivity::class.java,
                ContentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get()
            /**
             * The category text is waited on as well as the visible layout, so every field has
             * been filled before it is read.
             */
            waitUntil("detail $id") { activity.findViewById<View>(R.id.constraint).visibility == View.VISIBLE &&
                activity.findViewById<TextView>(R.id.text_view_category).text.isNotEmpty() }
            /**
             * Content 301 has no image, so waiting for one would time out; its GONE visibility is
             * asserted below instead.
             */
            if (id != 301) waitUntil("image of $id") { activity.findViewById<View>(R.id.image_view_content).visibility == View.VISIBLE }
            Shown(
                activity.findViewById<TextView>(R.id.text_view_title).text.toString(),
                activity.findViewById<TextView>(R.id.text_view_publish_start_datetime).text.toString(),
                activity.findViewById<TextView>(R.id.text_view_category).text.toString(),
                activity.findViewById<TextView>(R.id.text_view_content_text).text.toString(),
                activity.findViewById<View>(R.id.image_view_content).visibility,
            )
        }
        assertEquals(listOf(
            Shown("年末年始の営業時間のお知らせ", "2024年12月20日 10:00", "お知らせ", "12月31日は18時で閉店いたします。", View.VISIBLE),
            Shown("会員様へのプレゼントのご案内", "2025年2月1日 9:00", "キャンペーン", "ゴールド会員の皆さまにプレゼントがございます。", View.VISIBLE),
            Shown("駅前店からのお知らせ", "2025年1月15日 9:00", "お知らせ", "駅前店は改装のため2月10日を休業いたします。", View.GONE),
        ), shown)
        // Each opened detail logs view_type 1. containsAll lets other logs be present as well.
        waitUntil("three view logs") { viewLogs().map { it["content_id"] to it["view_type"] }.containsAll(listOf(101 to 1, 201 to 1, 301 to 1)) }
    }

    @Test
    fun detailFavouriteToggleAndLinkTapReachTheStub() {
        val activity = Robolectric.buildActivity(ContentDetailActivity::class.java,
            ContentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 102)).setup().get()
        val text = activity.findViewById<TextView>(R.id.text_view_content_text)
        // The layout must exist because the link tap below computes its coordinates from it.
        waitUntil("detail") { activity.findViewById<View>(R.id.constraint).visibility == View.VISIBLE && text.layout != null }

        activity.findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        waitUntil("102 a favourite") { 102 in favourites() }
        // the screen reloads the content after the change
        val viewModel = ViewModelProvider(activity)[CommonContentDetailViewModel::class.java]
        // loading turning false marks the end of the reload started by the favourite change.
        waitUntil("the content reloaded") { viewModel.loading.value == false }
        assertTrue(activity.findViewById<CheckBox>(R.id.checkbox_favorite).isChecked)

        // a tap on the link of the HTML text: a point whose offset lies in the link (Robolectric's
        // text layout gives every point of a line the line's first offset)
        val spannable = text.text as Spannable
        // single() fails unless the HTML text holds exactly one link.
        val link = spannable.getSpans(0, spannable.length, URLSpan::class.java).single()
        val layout = text.layout
        // This scans each line in 4 px steps for the first x whose offset falls inside the link's
        // span. It then turns that point into view coordinates by adding the total padding, and
        // places y 1 px below the line's top so the point lies inside that line.
        val (x, y) = (0 until layout.lineCount).flatMap { line -> (0 until text.width step 4).map { x -> line to x } }
            .first { (line, x) -> layout.getOffsetForHorizontal(line, x.toFloat()) in spannable.getSpanStart(link) until spannable.getSpanEnd(link) }
            .let { (line, x) -> x + text.totalPaddingLeft to layout.getLineTop(line) + text.totalPaddingTop + 1 }
        // Only ACTION_UP is sent, because LinkMovementMethod fires a ClickableSpan on the up
        // event.
        text.movementMethod.onTouchEvent(text, spannable, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        // A link tap logs view_type 2, where opening the detail logs 1.
        waitUntil("the link tap log") { viewLogs().any { it["content_id"] == 102 && it["view_type"] == 2 } }
        // Robolectric records started activities instead of launching them, so the link's URL can
        // be read from the recorded intent.
        assertEquals("https://www.example.com/campaign", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun aFavouriteTheServerRefusesShowsItsOwnDialogAndKeepsTheScreen() {
        // From now on every set_favorite_content request gets a 500 with error code E500. This is
        // registered before the screen opens.
        server.post("set_favorite_content") { it.fail(500, "E500", "down") }
        val activity = Robolectric.buildActivity(ContentDetailActivity::class.java,
            ContentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 102)).setup().get()
        waitUntil("detail") { activity.findViewById<View>(R.id.constraint).visibility == View.VISIBLE }
        activity.findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        // The favourite failure has its own dialog tag, SET_FAVORITE_CONTENT.
        waitUntil("the favourite's failure") { activity.supportFragmentManager.findFragmentByTag("SET_FAVORITE_CONTENT") != null }
        // not the load error, whose button closes the screen
        assertNull(activity.supportFragmentManager.findFragmentByTag("FETCH_CONTENT_ERROR"))
    }

    @Test
    fun favouriteListShowsTheFavouritesAndHandsBackTheChangedCategories() {
        val activity = Robolectric.buildActivity(FavoriteContentListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // The list starts with two favourites.
        waitUntil("the favourites") { list.childCount == 2 }
        assertEquals(listOf("新店オープン", "会員様へのプレゼントのご案内"), list.rows().map { it.text(R.id.text_view_title) })

        // This unchecks content 201, whose title is shown by the detail test.
        list.row("会員様へのプレゼントのご案内").findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        waitUntil("201 no longer a favourite") { 201 !in favourites() }
        waitUntil("the list without 201") { list.childCount == 1 }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // After one change the result holds exactly [2].
        assertEquals(listOf(2), shadowOf(activity).resultIntent.getIntArrayExtra("modifyContentIdList")!!.toList())
    }

    @Test
    fun anUnknownContentShowsTheErrorDialogWhichClosesTheScreen() {
        val activity = Robolectric.buildActivity(ContentDetailActivity::class.java,
            ContentDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 999)).setup().get()
        // The stub knows no content with id 999.
        waitUntil("the error dialog") { activity.supportFragmentManager.findFragmentByTag("FETCH_CONTENT_ERROR") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("FETCH_CONTENT_ERROR") as DialogFragment).requireDialog() as AlertDialog
        assertEquals("お知らせが見つかりませんでした", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog's positive button ends the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the screen closed") { activity.isFinishing }
    }
}
