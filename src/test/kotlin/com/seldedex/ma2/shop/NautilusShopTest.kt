/*
 * Exercises NautilusShop's calls against the stub server. Every test starts with a fresh server, a
 * reset config and the shop module's flag cleared, and asserts that initialization succeeds.
 * Callback-style calls are wrapped in Answer, which records whichever of the three outcomes
 * arrives and opens its latch. Suspend calls run inside runBlocking. The tests cover paging by
 * distance, searches by word, tag and prefecture, the detail fields, an unknown id, the tag
 * hierarchy, favourite updates and the search-word history.
 */
package com.seldedex.ma2.shop

import android.location.Location
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.stubs.server.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusShopTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        resetNautilusConfig()
        // The flag is cleared before initializeNautilusApp, so a module initialized by an earlier
        // test does not count as initialized here.
        NautilusShop.isInitialized.set(false)
        assertTrue(initializeNautilusApp())
    }

    @After
    fun tearDown() = server.stop()

    /** Takes the answer of one of NautilusShop's callback requests. */
    private open class Answer<T> : NautilusShop.BaseShopResponseListener<T> {
        // A single count means each Answer serves one request; a later callback would only
        // overwrite the fields.
        private val done = CountDownLatch(1)
        var result: T? = null
        var apiError: ShopApiError? = null
        var failure: Exception? = null
        override fun onSuccess(result: T) = run { this.result = result; done.countDown() }
        override fun onApiProcessFailure(error: ShopApiError) = run { apiError = error; done.countDown() }
        override fun onFailure(exception: Exception) = run { failure = exception; done.countDown() }
        // Fails the test if no callback arrives within 10 seconds. It returns the Answer itself,
        // so the caller can chain straight to the field it expects.
        fun await() = apply { assertTrue(done.await(10, TimeUnit.SECONDS)) }
    }

    @Test
    fun shopListAroundALocationIsThePageOfShopsWithinRangeNearestFirst() {
        val tokyoStation = Location("test").apply { latitude = 35.681236; longitude = 139.767125 }
        // The empty body shows that Answer's generic methods already satisfy the listener that
        // getShopList expects.
        val answer = object : Answer<List<Shop>>(), NautilusShop.ShopListResponseListener {}
        // offset is counted from zero, as the expected page shows: index 0 is dropped and two
        // shops follow.
        NautilusShop.getShopList(offset = 1, limit = 2, location = tokyoStation, range = 1500, responseListener = answer)
        // within 1.5 km: 1 (0 m), 2 (300 m), 3 (1.1 km); the page skips the first
        assertEquals(listOf(2, 3), answer.await().result!!.map { it.shopId })
    }

    @Test
    fun wordTagAndPrefectureSearchesFindTheMatchingShopsOnly() = runBlocking {
        assertEquals(setOf(1, 4, 5), NautilusShop.findShop(shopName = "カフェ").map { it.shopId }.toSet())
        // cafe (21) and Wi-Fi (12)
        assertEquals(setOf(1, 5), NautilusShop.findShop(shopSearchTagIdList = listOf(listOf(21), listOf(12))).map { it.shopId }.toSet())
        assertEquals(setOf(5), NautilusShop.findShop(prefectureIdList = listOf(27)).map { it.shopId }.toSet())
    }

    @Test
    fun shopDetailHasTheShopsFields() = runBlocking {
        val shop = NautilusShop.getShopDetail(3)!!
        assertEquals("レストラン銀座", shop.shopName)
        assertEquals("東京都中央区銀座4-3", shop.address)
        // A delta of 1e-6 checks the latitude to six decimal places.
        assertEquals(35.6717, shop.shopLatLng.latitude, 1e-6)
        assertEquals(listOf(1, 2), shop.shopImageList!!.map { it.sortNo })
        assertEquals("https://shop.example/3", shop.shopExternalLinkList!!.single().url)
        // Compared as a list, so the order of the tag ids matters as well as the ids.
        assertEquals(listOf(11, 12, 23), shop.shopSearchTagIdList)
    }

    @Test
    fun anUnknownShopIsAnApiError() {
        val answer = object : Answer<Shop>(), NautilusShop.ShopDetailResponseListener {}
        NautilusShop.getShopDetail(99, null, answer)
        // The stub's error reaches onApiProcessFailure, not onFailure, and its code is carried in
        // errorCode.
        assertEquals("E404", answer.await().apiError!!.errorCode)
    }

    @Test
    fun eachSearchTagIsUnderItsParent() = runBlocking {
        val tags = NautilusShop.getShopSearchTagList()
        // Parents are the hierarchy-1 tags, keyed by id. Children are grouped under their parent's
        // name in the order they arrive.
        val parents = tags.filter { it.hierarchy == 1 }.associate { it.tagId to it.tagName }
        val childrenByParent = tags.filter { it.hierarchy == 2 }.groupBy({ parents[it.parentTagId] }, { it.tagName })
        assertEquals(mapOf("設備" to listOf("駐車場あり", "Wi-Fiあり"), "ジャンル" to listOf("カフェ", "ベーカリー", "レストラン")), childrenByParent)
    }

    @Test
    fun favouritesComeBackInTheRequestedOrderAfterUpdates() {
        fun update(add: List<Int>?, remove: List<Int>?) {
            val answer = object : Answer<Unit>(), NautilusShop.UpdateFavoriteResponseListener {}
            NautilusShop.updateFavorite(add, remove, answer)
            // result stays null unless onSuccess ran, so comparing it with Unit also shows that
            // the update succeeded.
            assertEquals(Unit, answer.await().result)
        }
        update(listOf(4), null)
        // Shop 4, added by the first call, is removed by the second, so only shops 1 and 2 remain
        // favourites.
        update(listOf(1, 2), listOf(4))
        val answer = object : Answer<List<Shop>>(), NautilusShop.ShopListResponseListener {}
        NautilusShop.getFavoriteShopList(NautilusFavoriteShopSortOrder.REGISTERED_DATETIME_DESC, answer)
        val favourites = answer.await().result!!
        assertEquals(listOf(2, 1), favourites.map { it.shopId })
        // Each shop in the favourite list must also be marked isFavorited.
        assertTrue(favourites.all { it.isFavorited })
    }

    @Test
    fun searchWordsAreKeptNewestFirstUpToTheLimitAndDeleted() = runBlocking(Dispatchers.IO) {
        (0..10).forEach {
            NautilusShop.updateShopSearchWord("w$it")
            // The pause gives each save a later millisecond than the one before it.
            Thread.sleep(2)
        }
        // the configured limit is 10: the oldest word is gone; a word searched again moves up
        NautilusShop.updateShopSearchWord("w5")
        NautilusShop.deleteShopSearchWord("w10")
        assertEquals(
            listOf("w5", "w9", "w8", "w7", "w6", "w4", "w3", "w2", "w1"),
            NautilusShop.getShopSearchWordHistory().map { it.word }
        )
    }
}
