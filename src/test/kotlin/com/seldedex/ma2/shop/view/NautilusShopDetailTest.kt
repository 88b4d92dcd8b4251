/*
 * Drives the shop screens under Robolectric against the stub server: the shop detail, the
 * favourite list and the full shop list. Each test starts the shop module with startShopModule,
 * then waits with awaitScreen, which runs the main looper until a condition holds. Favourite
 * changes are also checked on the server through favouriteIds, not only on the checkbox. A screen
 * started for a result is built from the captured intent, and its result is handed back with
 * receiveResultOf once it is finishing. The order is tap, nextStarted, build, act, finish,
 * receive.
 */
package com.seldedex.ma2.shop.view

import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.stubs.gms.ShadowGoogleMap
import com.seldedex.ma2.stubs.gms.ShadowSupportMapFragment
import com.seldedex.ma2.stubs.server.StubServer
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
class NautilusShopDetailTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = startShopModule()
    }

    @After
    fun tearDown() {
        server.stop()
        // a favourite change sets these user properties; they outlive the test as in a process
        listOf("お気に入り店舗ID", "お気に入り店舗名").forEach { NautilusAnalytics.removeUserProperty(it) }
    }

    /**
     * Runs inside awaitScreen conditions, so each poll asks the server again rather than reading a
     * value kept from before.
     */
    private fun favouriteIds() = runBlocking { NautilusShop.getFavoriteShopIdList().map { it.shopId } }

    /** The detail screen of [shopId] from its own intent, once its sections are shown. */
    private fun openDetail(intent: android.content.Intent): Pair<NautilusShopDetailActivity, LinearLayout> {
        // setup() brings the activity up to resumed before the test waits on its sections.
        val detail = Robolectric.buildActivity(NautilusShopDetailActivity::class.java, intent).setup().get()
        val sections = detail.findViewById<LinearLayout>(R.id.shop_container)
        // A child count above zero is taken as the sign that the detail sections are shown.
        awaitScreen { sections.childCount > 0 }
        return detail to sections
    }

    @Test
    fun detailShowsTheShopAndItsFavouriteToggleReachesTheServer() {
        val (detail, sections) = openDetail(NautilusShopDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1))
        val texts = sections.visibleTexts()
        // The assertion message names the missing text and lists everything that is shown.
        listOf("カフェ丸の内", "東京都千代田区丸の内1-1", "公式サイト", "営業時間", "10:00〜20:00", "設備", "Wi-Fiあり", "ジャンル", "カフェ")
            .forEach { assertTrue("$it in $texts", it in texts) }
        // two images, and the shop's pin on the small map
        assertEquals(2, sections.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
        // Each single() requires exactly one fragment: one in the activity and one map inside it.
        // The cast fails on anything else.
        val mapFragment = detail.supportFragmentManager.fragments.single().childFragmentManager.fragments.single() as SupportMapFragment
        // The shadows expose the map object and the markers placed on it.
        val map = Shadow.extract<ShadowGoogleMap>(Shadow.extract<ShadowSupportMapFragment>(mapFragment).googleMap)
        // LatLng is compared exactly, so the pin must sit at shop 1's stored coordinates.
        assertEquals(listOf(LatLng(35.6812, 139.7671)), map.markers.map { it.position })

        val favourite = sections.findViewById<CheckBox>(R.id.checkbox_favorite)
        assertFalse(favourite.isChecked)
        favourite.performClick()
        // the box takes taps again once the request is over
        awaitScreen { favourite.isEnabled && favouriteIds() == listOf(1) }
        favourite.performClick()
        awaitScreen { favouriteIds().isEmpty() }
    }

    @Test
    fun favouriteListShowsTheFavouritesAndRefreshesAfterAChangeInTheDetail() {
        // Two calls, one shop each, register shop 3 after shop 2. Newest first, the list then
        // shows shop 3 (レストラン銀座) above shop 2 (ベーカリー八重洲).
        runBlocking { listOf(2, 3).forEach { NautilusShop.setFavoriteShop(addShopIdList = listOf(it)) } }
        val favourites = Robolectric.buildActivity(
            NautilusFavoriteShopActivity::class.java, NautilusFavoriteShopActivity.createIntent(RuntimeEnvironment.getApplication())
        ).setup().get()
        val list = favourites.findViewById<RecyclerView>(R.id.recycler)
        // newest first, as the config asks
        awaitScreen { rowTexts(list, R.id.text_view_title) == listOf("レストラン銀座", "ベーカリー八重洲") }

        // Row 0 is shop 3, so unticking in its detail leaves only shop 2 on the server.
        list.getChildAt(0).performClick()
        val started = favourites.nextStarted()
        val (detail, sections) = openDetail(started.intent)
        sections.findViewById<CheckBox>(R.id.checkbox_favorite).apply {
            assertTrue(isChecked)
            performClick()
        }
        awaitScreen { favouriteIds() == listOf(2) }
        detail.finish()
        // The list is awaited only after the detail's result has been handed back to it.
        favourites.receiveResultOf(started.intent, detail)
        awaitScreen { rowTexts(list, R.id.text_view_title) == listOf("ベーカリー八重洲") }
    }

    @Test
    fun anEmptyFavouriteListShowsTheFavouritesOnReload() {
        val favourites = Robolectric.buildActivity(
            NautilusFavoriteShopActivity::class.java, NautilusFavoriteShopActivity.createIntent(RuntimeEnvironment.getApplication())
        ).setup().get()
        val reload = favourites.findViewById<Button>(R.id.ma2_list_state_reload_button)
        // With no favourites, the empty state and its reload button are shown.
        awaitScreen { reload.isShown }
        // The favourite is added outside the screen, so only the reload tap can bring it into the
        // list.
        runBlocking { NautilusShop.setFavoriteShop(addShopIdList = listOf(2)) }
        reload.performClick()
        // the list that the empty state hid is shown again
        val list = favourites.findViewById<RecyclerView>(R.id.recycler)
        awaitScreen { list.isShown && rowTexts(list, R.id.text_view_title) == listOf("ベーカリー八重洲") }
    }

    @Test
    fun shopListShowsEveryShop() {
        val shops = Robolectric.buildActivity(
            NautilusShopListActivity::class.java, NautilusShopListActivity.createIntent(RuntimeEnvironment.getApplication())
        ).setup().get()
        val list = shops.findViewById<RecyclerView>(R.id.recycler)
        awaitScreen { (list.adapter?.itemCount ?: 0) > 0 }
        // The stub answers all six shops; the first row is shop 1.
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("カフェ丸の内", rowTexts(list, R.id.text_view_title).first())
    }
}
