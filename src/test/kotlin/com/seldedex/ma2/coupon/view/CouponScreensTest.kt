/*
 * Drives the coupon list pager, the favourite list and the coupon detail screen under Robolectric
 * against a local stub server, checking what they show and which requests reach the server. setUp
 * starts a fresh stub and initializes NautilusApp, blocking until either initialization callback
 * fires; tearDown stops the stub and clears the favourite user properties from the shared
 * analytics object. The helpers find pager pages by fragment tag, read cell titles from the
 * laid-out RecyclerView children, and count recorded requests by operation name and category.
 * Network answers arrive on other threads, so every check polls through waitFor, which alternates
 * main-looper idling with short sleeps.
 */
package com.seldedex.ma2.coupon.view

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.NautilusConfigValue
import com.seldedex.ma2.config.awaitConfigActivated
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import com.seldedex.ma2.stubs.server.CouponEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The coupon screens from their own entries, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CouponScreensTest {

    /**
     * Started afresh in setUp and stopped in tearDown; its received list records each request as a
     * pair of operation name and body fields, which the request helpers filter.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Counted down by either callback, so a failed initialization also ends the wait; the
        // assertion on NautilusCoupon.isInitialized afterwards is what tells success from failure.
        val initialized = CountDownLatch(1)
        NautilusApp.initialize(
            RuntimeEnvironment.getApplication(),
            NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
            object : NautilusGlobalEventListener {
                override fun onNautilusInitialized() = initialized.countDown()
                override fun onNautilusInitializeFailed() = initialized.countDown()
            }
        )
        // Polled rather than awaited on the latch, because callbacks posted to the main looper
        // only run when this thread idles it.
        waitFor("initialized") { initialized.count == 0L }
        assertTrue(NautilusCoupon.isInitialized.get())
    }

    @After
    fun tearDown() {
        server.stop()
        // the screens set the favourite user properties; the analytics object outlives this test
        listOf("お気に入りクーポンID", "お気に入りクーポンタイトル").forEach { NautilusAnalytics.removeUserProperty(it) }
    }

    /** Runs the main looper (and lets the IO threads answer) until [done] holds. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // 1500 rounds with a 10 ms sleep each allow roughly 15 seconds plus idling time before the
        // AssertionError names the condition that never held.
        repeat(1500) {
            // Idling runs the main-thread tasks queued so far, such as results posted back from IO
            // threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /**
     * Filters under the received list's own lock, since the stub appends to it from its own
     * threads; the filtered copy does not change as later requests arrive.
     */
    private fun requests(operation: String) = synchronized(server.received) { server.received.filter { it.first == operation } }

    /**
     * Counts coupon_list requests for one category; the body value is compared with a one-element
     * Long list, e.g. category 2 against listOf(2L).
     */
    private fun listRequests(categoryId: Int) = requests("coupon_list").count { it.second["arn_category_id"] == listOf(categoryId.toLong()) }

    /** The list page of the pager at [position]. */
    private fun page(activity: AppCompatActivity, position: Int): View {
        // Page fragments are looked up in the pager fragment's child manager by the tag "f" plus
        // the position; the !! throws at once, outside waitFor's retries, if that page has not
        // been created.
        val pagerFragment = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        return pagerFragment.childFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    private fun recycler(root: View) = root.findViewById<RecyclerView>(R.id.recycler)

    /** The bound cell of the coupon titled [title]. */
    private fun cell(root: View, title: String): View = recycler(root).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_view_title).text.toString() == title }
    }

    private fun titles(root: View): List<String> = recycler(root).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_view_title).text.toString() }
    }

    /**
     * The overlay image marks a coupon that can no longer be used; the tests read only its
     * visibility, visible for expired or used and gone otherwise.
     */
    private fun overlay(cell: View) = cell.findViewById<View>(R.id.image_view_overlay)

    /**
     * setup() takes the activity through create, start and resume; waiting for five tabs makes
     * sure the categories have arrived before any page is inspected.
     */
    private fun launchList() = Robolectric.buildActivity(CommonCouponListPagerActivity::class.java).setup().get().also { activity ->
        waitFor("tabs") { activity.findViewById<TabLayout>(R.id.tab_layout).tabCount == 5 }
    }

    @Test
    fun theListShowsCategoryTabsAndTheirCouponsReloadsOnPullAndSendsTheFavourite() {
        val activity = launchList()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // The tab order matters: position 0 is the all-coupons tab, and positions 1 and 2 are the
        // categories counted later as listRequests(1) and listRequests(2).
        assertEquals(listOf("すべて", "食品", "日用品", "イベント", "お菓子"), (0 until 5).map { tabs.getTabAt(it)!!.text.toString() })

        // the "all" tab: every public coupon of the stub, in the configured two-column grid
        waitFor("all coupons") { recycler(page(activity, 0)).childCount == 10 }
        assertTrue(recycler(page(activity, 0)).layoutManager is GridLayoutManager)
        assertTrue(recycler(page(activity, 0)).adapter is CouponGridListAdapter)

        // the daily-goods tab: its coupons; the one past its use period is marked expired
        activity.findViewById<ViewPager2>(R.id.pager).currentItem = 2
        // Waiting for exactly three titles first lets the next assertion check the order the stub
        // returns them in.
        waitFor("daily goods") { titles(page(activity, 2)).size == 3 }
        val daily = page(activity, 2)
        assertEquals(listOf("本店限定 5%OFF", "洗剤 50円引き", "先月のセール"), titles(daily))
        // The expired coupon and the still-valid one are told apart only by overlay visibility,
        // visible versus gone.
        assertEquals(View.VISIBLE, overlay(cell(daily, "先月のセール")).visibility)
        assertEquals(View.GONE, overlay(cell(daily, "洗剤 50円引き")).visibility)

        // used elsewhere, the coupon shows as used once the list is pulled
        runBlocking { NautilusCoupon.useCoupon(103, CouponType.COMMON, null, null) }
        // The count is taken before the refresh so the wait below can tell a new load from the
        // first one.
        val before = listRequests(2)
        val swipe = daily.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, because
        // calling it directly stands in for a pull gesture that is hard to synthesize with touch
        // events.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Both parts are needed: the count shows a new category-2 request went out, and the
        // overlay shows the reloaded data reached the cell, which is found again each round
        // because rebinding can replace it.
        waitFor("reloaded as used") {
            listRequests(2) > before && overlay(cell(page(activity, 2), "洗剤 50円引き")).visibility == View.VISIBLE
        }

        // the favourite button reaches the stub
        cell(page(activity, 2), "本店限定 5%OFF").findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        // 302 is the id the stub gives that coupon, compared as a one-element Long list like the
        // category field.
        waitFor("favourite sent") { requests("set_favorite_coupon").any { it.second["arn_add_coupon_id_list"] == listOf(302L) } }
        // Reading the favourites back through the SDK shows the coupon was stored as a favourite,
        // not only sent.
        waitFor("favourite listed") { runBlocking { NautilusCoupon.getFavoriteCouponForViewList(0, 20) }.map { it.couponId } == listOf(302) }
    }

    @Test
    fun theFavouriteListShowsTheFavouritesAndTheListRefreshesTheTabsItChanged() {
        // Coupons 101 and 103 are made favourites before the screen opens, so the daily-goods cell
        // for coupon 103 starts checked.
        runBlocking { NautilusCoupon.addFavoriteCoupon(listOf(101, 103)) }
        val list = launchList()
        list.findViewById<ViewPager2>(R.id.pager).currentItem = 2
        waitFor("daily goods") { titles(page(list, 2)).size == 3 }
        assertTrue(cell(page(list, 2), "洗剤 50円引き").findViewById<CheckBox>(R.id.checkbox_favorite).isChecked)

        // the top bar's favourite item opens the favourite list for its result
        shadowOf(list).clickMenuItem(1)
        val started = shadowOf(list).nextStartedActivityForResult
        // The recorded intent is used to build the favourite list by hand, since Robolectric does
        // not start the next activity itself.
        val favourites = Robolectric.buildActivity(FavoriteCouponListActivity::class.java, started.intent).setup().get()
        val favouritePage = favourites.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // Order follows the coupon ids, 101 then 103.
        waitFor("favourites") { titles(favouritePage) == listOf("ドリンク10%OFF", "洗剤 50円引き") }

        // Unchecking the favourite removes coupon 103 from this list at once.
        cell(favouritePage, "洗剤 50円引き").findViewById<CheckBox>(R.id.checkbox_favorite).performClick()
        waitFor("favourite removed") { titles(favouritePage) == listOf("ドリンク10%OFF") }
        val result = shadowOf(favourites).resultIntent
        // The result lists the category ids whose favourites changed; removing coupon 103, which
        // sits under category 2, gives [2].
        assertEquals(listOf(2), result.getIntArrayExtra("modifyCategoryIdList")!!.toList())

        // the list takes the result: the tab of the changed category reloads, the food tab does not
        val food = listRequests(1)
        val daily = listRequests(2)
        // Hands the favourite list's result code and intent back to the pager activity as its
        // activity result.
        shadowOf(list).receiveResult(started.intent, shadowOf(favourites).resultCode, result)
        waitFor("daily goods refreshed") {
            !cell(page(list, 2), "洗剤 50円引き").findViewById<CheckBox>(R.id.checkbox_favorite).isChecked
        }
        // A new category-2 request must have gone out while the category-1 count stays unchanged,
        // so only the changed tab reloaded.
        assertTrue(listRequests(2) > daily)
        assertEquals(food, listRequests(1))
    }

    @Test
    fun theFavouriteListReportsTheFavouritesOfEveryPage() {
        runBlocking { NautilusCoupon.addFavoriteCoupon(listOf(101, 103)) }
        // Config is activated and awaited first; the assertion after storing then confirms that
        // NautilusCoupon.config reads the stored value.
        NautilusConfig.activate()
        awaitConfigActivated()
        // Writes ma_coupon_list_number_of_coupons_per_load straight into the config repository;
        // with 1 per load the two favourites take two page loads to show.
        val perLoad = { count: Int -> runBlocking { NautilusConfig.configRepository.storeAllValues(listOf(NautilusConfigValue("ma_coupon_list_number_of_coupons_per_load", intValue = count))) } }
        perLoad(1)
        try {
            assertEquals(1, NautilusCoupon.config.listNumberOfCouponsPerLoad)
            val favourites = Robolectric.buildActivity(FavoriteCouponListActivity::class.java).setup().get()
            val favouritePage = favourites.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
            waitFor("both pages") { titles(favouritePage) == listOf("ドリンク10%OFF", "洗剤 50円引き") }
            // userProperties is private to NautilusAnalytics and read by reflection; the
            // favourite-id property must hold ids from both loads, 101 and 103, not only the last
            // load's 103.
            val properties = NautilusAnalytics::class.java.getDeclaredField("userProperties").apply { isAccessible = true }.get(NautilusAnalytics) as Map<*, *>
            assertEquals(listOf(101, 103), properties["お気に入りクーポンID"])
        } finally {
            // Puts 20 back even when an assertion above fails.
            perLoad(20)
        }
    }

    @Test
    fun theDetailShowsTheCouponAndUsesItThroughTheConfirmation() {
        val context = RuntimeEnvironment.getApplication()
        // Coupon 102 is opened through the activity's own createIntent, as any caller would.
        val bread = Robolectric.buildActivity(
            CouponDetailActivity::class.java, CouponDetailActivity.createIntent(context, 102, CouponType.COMMON)
        ).setup().get()
        waitFor("bread") { bread.findViewById<TextView>(R.id.text_view_title).text.toString() == "パン 2個目半額" }
        waitFor("image") { bread.findViewById<ImageView>(R.id.image_view_coupon).drawable != null }
        assertEquals("2個目のパンが半額になります。", bread.findViewById<TextView>(R.id.text_view_coupon_text).text.toString())
        assertEquals("他のクーポンとの併用はできません。", bread.findViewById<TextView>(R.id.text_view_notice_text).text.toString())
        // The expected end text is built from today plus ten days in the screen's date format, so
        // the check holds on any run date.
        val period = LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("yyyy年M月d日")) + " 0:00まで"
        assertEquals(period, bread.findViewById<TextView>(R.id.text_view_end_datetime).text.toString())
        assertEquals(View.VISIBLE, bread.findViewById<View>(R.id.container_barcode).visibility)
        assertEquals("4900000000102", bread.findViewById<TextView>(R.id.text_view_barcode).text.toString())
        waitFor("barcode") { bread.findViewById<ImageView>(R.id.image_view_barcode).drawable != null }

        val drink = Robolectric.buildActivity(
            CouponDetailActivity::class.java, CouponDetailActivity.createIntent(context, 101, CouponType.COMMON)
        ).setup().get()
        // Looked up before the data loads; the same view is expected enabled once the title
        // appears and disabled after the use.
        val use = drink.findViewById<View>(R.id.button_use)
        waitFor("drink") { drink.findViewById<TextView>(R.id.text_view_title).text.toString() == "ドリンク10%OFF" }
        assertTrue(use.isShown && use.isEnabled)
        assertEquals(View.GONE, drink.findViewById<View>(R.id.image_view_overlay).visibility)
        use.performClick()
        // Idling lets the click show its confirmation dialog before ShadowDialog fetches the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the positive button of the confirmation sends the use request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("used") { drink.findViewById<View>(R.id.image_view_overlay).visibility == View.VISIBLE }
        // A further idle after the overlay appears runs any remaining posted updates before the
        // button's disabled state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(use.isEnabled)
        // single() requires exactly one use_coupon request; COMMON goes out as 1 in n_coupon_type.
        val used = requests("use_coupon").single().second
        assertEquals(listOf(101L, 1L), listOf(used["n_coupon_id"], used["n_coupon_type"]))
        // After the use, the SDK's detail for coupon 101 carries a use time.
        assertNotNull(runBlocking { NautilusCoupon.getCouponDetailForView(101, CouponType.COMMON) }!!.useDatetime)
        // the screen was viewed once, however often the coupon changed on it
        assertEquals(1, CouponEndpoints.viewLogs(server).count { it["n_coupon_id"] == 101L && it["n_view_type"] == 1L })
    }

    @Test
    fun aListWithoutCouponsShowsTheEmptyState() {
        val favourites = Robolectric.buildActivity(FavoriteCouponListActivity::class.java).setup().get()
        // The empty-state title lives in the shared module's R, not the coupon module's.
        val title = favourites.findViewById<TextView>(com.seldedex.ma2.R.id.ma2_list_state_title)
        waitFor("empty") { title.isShown && title.text.toString() == "お気に入りクーポンがありません" }
        // The recycler is hidden while the empty state shows.
        assertEquals(View.GONE, favourites.findViewById<View>(R.id.recycler).visibility)
    }
}
