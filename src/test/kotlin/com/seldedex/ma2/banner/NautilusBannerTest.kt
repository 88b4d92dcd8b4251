/*
 * Tests the banner carousel and list views against the stub server: what each category shows,
 * automatic scrolling, link handling and the action logs the stub records. setUp starts the
 * server, resets and activates the config, waits for the banner module and then builds a plain
 * AppCompatActivity to host the views. show() makes a view on the main dispatcher, attaches both
 * listeners, sets the view as content and waits until the event listener has seen start and then
 * finish. tearDown sets both placeholder flags back to true before it stops the server.
 */
package com.seldedex.ma2.banner

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.NautilusConfigValue
import com.seldedex.ma2.config.awaitConfigActivated
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.banner.view.AbstractNautilusBannerView
import com.seldedex.ma2.banner.view.BannerCarouselRecyclerViewAdapter
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NautilusBannerTest {

    private lateinit var server: StubServer
    private lateinit var activity: AppCompatActivity
    private val appLinks = mutableListOf<String?>()
    private val events = mutableListOf<String>()

    /** Hands app links to the test and lets the view open web links itself. */
    private val actionListener = object : NautilusBannerViewActionListener {
        override fun onClickBannerInternalLink(banner: Banner, link: BannerWebLink) = false
        override fun onClickBannerExternalLink(banner: Banner, link: BannerWebLink) = false
        // Records each app link's transParam in order, so the tests can compare whole lists.
        override fun onClickBannerInAppLink(banner: Banner, link: BannerAppLink) { appLinks += link.transParam }
    }

    private val eventListener = object : NautilusBannerViewEventListener {
        override fun onStartBannerLoad() { events += "start" }
        override fun onFinishBannerLoad() { events += "finish" }
        override fun onFailBannerLoad() { events += "fail" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        // About ten seconds of 10 ms sleeps, with the main looper idled in each round.
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** Makes a banner view as the app does (on the main thread), shows it, and waits until it has loaded. */
    private fun <V : AbstractNautilusBannerView> show(category: BannerCategory?, make: suspend () -> V): V {
        var view: V? = null
        // Cleared so the two-event check below sees only the load of this view.
        events.clear()
        // make is a suspend function and must run on the main thread, so it runs in a
        // Main-dispatcher coroutine that the looper idling in waitFor drives.
        CoroutineScope(Dispatchers.Main).launch {
            view = make().apply {
                setCurrentBannerCategory(category)
                setBannerEventListener(eventListener)
                setBannerActionListener(actionListener)
            }
        }
        waitFor("the view") { view != null }
        activity.setContentView(view)
        // Waits for exactly two events; a fail event in place of finish makes the list comparison
        // fail.
        waitFor("the banners loaded") { events.size == 2 }
        assertEquals(listOf("start", "finish"), events)
        // One more idle runs the work posted after the load before the caller inspects the view.
        idle()
        return view!!
    }

    /**
     * Every numeric field takes the given id, and the strings are built from it: category(3) gives
     * "category 3" and "c3".
     */
    private fun category(id: Int) = BannerCategory(1, id, id, "category $id", id, "c$id")

    @Suppress("UNCHECKED_CAST")
    private fun logs(): Set<Pair<Int, Int>> =
        server.state("banner_action_logs") { mutableListOf<Map<String, Any?>>() }.toList()
            .map { (it["n_banner_id"] as Number).toInt() to (it["n_action_type"] as Number).toInt() }.toSet()

    /**
     * Writes both placeholder flags straight into the config repository, one store per key, and
     * blocks until both are stored.
     */
    private fun setPlaceholders(shown: Boolean) = runBlocking {
        listOf("ma_banner_carousel_show_placeholder_image_if_no_banners", "ma_banner_list_show_placeholder_image_if_no_banners")
            .forEach { NautilusConfig.configRepository.storeAllValues(listOf(NautilusConfigValue(it, booleanValue = shown))) }
    }

    @Before
    fun setUp() {
        server = StubServer.start()
        resetNautilusConfig()
        assertTrue(initializeNautilusApp())
        NautilusConfig.activate()
        awaitConfigActivated()
        waitFor("the banner module") { NautilusBanner.isInitialized.get() }
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Restores the placeholders to true, so a test that turned them off cannot affect the next
        // one.
        setPlaceholders(true)
        server.stop()
    }

    /**
     * Jumps to the page without animation and reads its item view from ViewPager2's inner
     * RecyclerView, which is its first child. If the page is not bound, the view holder is null
     * and !! fails.
     */
    private fun ViewPager2.page(position: Int): View {
        setCurrentItem(position, false)
        idle()
        return (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun carouselShowsTheCategorysBannersScrollsOnByItselfAndFollowsTheirLinks() {
        val carousel = show(category(1)) { NautilusBanner.getBannerCarouselView(activity) }
        val pager = carousel.findViewById<ViewPager2>(R.id.pager)!!

        // the published banners of the category, by sort_no, each with its image from the stub
        assertEquals(listOf(201, 202, 203), (pager.adapter as BannerCarouselRecyclerViewAdapter).itemList.map { it.bannerId })
        assertTrue((pager.adapter as BannerCarouselRecyclerViewAdapter).drawableList.all { it != null })
        assertEquals(pager.width, pager.height)  // the stub's images are square
        assertFalse(pager.isLayoutRequested)     // the height is set once, not on every layout
        assertEquals(0, pager.currentItem)
        // Moving the looper clock on by 3.1 s advances the pager from page 0 to page 1, so one
        // auto-scroll step fits in that time and two do not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(1, pager.currentItem)
        // Action type 1 is logged for each page shown: the first page and the page the scroll
        // reached.
        waitFor("the first two pages logged as shown") { logs().containsAll(setOf(201 to 1, 202 to 1)) }

        // an app link goes to the listener
        pager.page(0).performClick()
        assertEquals(listOf("common_coupon"), appLinks)
        // a web link opens in the in-app browser (INTERNAL), an external one in the browser (EXT)
        pager.page(1).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, browser.component!!.className)
        assertEquals("https://www.ma2.example/web/campaign.html", browser.getStringExtra("EXTRA_URL"))
        pager.page(2).performClick()
        assertEquals("https://www.online-shop.example/", shadowOf(activity).nextStartedActivity.dataString)
        // Each tap logs action type 2 for its own banner, however its link was handled.
        waitFor("the taps logged") { logs().containsAll(setOf(201 to 2, 202 to 2, 203 to 2)) }
    }

    @Test
    fun listShowsTheBannersOfACategoryAndNothingForAnEmptyOne() {
        val list = show(category(1)) { NautilusBanner.getBannerListView(activity) }
        val items = list.findViewById<LinearLayout>(R.id.list)!!
        // All three banners of category 1 become rows of the list, and all of them are logged as
        // shown without any scrolling.
        assertEquals(3, items.childCount)
        waitFor("all shown banners logged") { logs() == setOf(201 to 1, 202 to 1, 203 to 1) }
        items.getChildAt(0).performClick()
        assertEquals(listOf("common_coupon"), appLinks)

        // Category 4 still loads with start and then finish, but it yields no rows.
        val empty = show(category(4)) { NautilusBanner.getBannerListView(activity) }
        assertEquals(0, empty.findViewById<LinearLayout>(R.id.list)!!.childCount)
    }

    @Test
    fun withoutPlaceholdersABannerWhoseImageFailsIsLeftOutAndTapsStayWithTheirBanners() {
        // The placeholders are turned off before the view is made, so the view reads the new
        // values.
        setPlaceholders(false)
        val carousel = show(category(3)) { NautilusBanner.getBannerCarouselView(activity) }
        val pager = carousel.findViewById<ViewPager2>(R.id.pager)!!
        // Only banner 204 remains for category 3; a banner whose image fails is dropped rather
        // than shown with a placeholder.
        assertEquals(listOf(204), (pager.adapter as BannerCarouselRecyclerViewAdapter).itemList.map { it.bannerId })
        pager.page(0).performClick()

        val list = show(category(3)) { NautilusBanner.getBannerListView(activity) }
        val items = list.findViewById<LinearLayout>(R.id.list)!!
        assertEquals(1, items.childCount)
        items.getChildAt(0).performClick()
        // Both taps, on the carousel page and on the list row, report the app link of the same
        // banner, so dropping a banner did not shift which banner a position maps to.
        assertEquals(listOf("content", "content"), appLinks)
        // The remaining row still shows its image, which loaded.
        assertTrue(items.getChildAt(0).findViewById<ImageView>(R.id.item_image).drawable != null)
    }
}
