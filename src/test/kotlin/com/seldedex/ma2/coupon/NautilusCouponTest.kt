/*
 * Calls NautilusCoupon's list, count, favourite, use, publish and log APIs against a StubServer
 * and checks what reaches the callback listeners. Answer records whichever of its three callbacks
 * fires, and await pumps the main looper until one does. The subclasses only bind the result type
 * to each listener interface. setUp starts the server, initializes NautilusApp and then asserts
 * that the coupon module is initialized.
 */
package com.seldedex.ma2.coupon

import android.os.Looper
import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.NautilusGlobalEventListener
import com.seldedex.ma2.core.datetime.DatetimeProvider
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.coupon.CouponPublishTrigger.CouponPublishTriggerCouponCode
import com.seldedex.ma2.coupon.CouponSortKey.KeyName
import com.seldedex.ma2.coupon.CouponSortKey.Order
import com.seldedex.ma2.coupon.view.CouponBrowseType
import com.seldedex.ma2.datetime.DatetimeUtilImplThreeTen
import com.seldedex.ma2.stubs.server.CouponEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NautilusCouponTest {

    /** A listener that keeps what it was told; [await] runs the main looper until it is told. */
    open class Answer<T> : NautilusCoupon.BaseCouponResponseListener<T> {
        /**
         * The first callback of any kind releases await. A later callback would still overwrite
         * its field.
         */
        private val done = CountDownLatch(1)
        var result: T? = null
        var apiError: CouponApiError? = null
        var failure: Exception? = null
        override fun onSuccess(result: T) { this.result = result; done.countDown() }
        override fun onFailure(exception: Exception) { failure = exception; done.countDown() }
        override fun onApiProcessFailure(error: CouponApiError) { apiError = error; done.countDown() }

        /**
         * The wait lasts up to 1500 rounds of looper idling plus a 10 ms latch wait, about 15 s.
         * It returns this so that calls can chain straight to the fields.
         */
        fun await(): Answer<T> {
            repeat(1500) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done.await(10, TimeUnit.MILLISECONDS)) return this
            }
            throw AssertionError("never called back")
        }
    }

    /**
     * Each subclass fixes T and adds listener interfaces with no code of its own. Done serves
     * three listener kinds that all answer Unit.
     */
    class Coupons : Answer<List<Coupon>>(), NautilusCoupon.CouponListResponseListener
    class Count : Answer<Int>(), NautilusCoupon.CouponCountResponseListener
    class Done : Answer<Unit>(), NautilusCoupon.UseCouponResponseListener,
        NautilusCoupon.UpdateFavoriteResponseListener, NautilusCoupon.SendCouponLogResponseListener
    class Published : Answer<List<PrizeCoupon>>(), NautilusCoupon.PublishCouponResponseListener

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        val initialized = CountDownLatch(1)
        NautilusApp.initialize(
            RuntimeEnvironment.getApplication(),
            NautilusAppConfig.Builder(DatetimeUtilImplThreeTen).setEnvironment(DevelopmentEnvironment.SANDBOX_STAGING).build(),
            object : NautilusGlobalEventListener {
                override fun onNautilusInitialized() = initialized.countDown()
                override fun onNautilusInitializeFailed() = initialized.countDown()
            }
        )
        // The loop simply stops when nothing reports; the assertion below decides the outcome.
        for (i in 1..1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (initialized.await(10, TimeUnit.MILLISECONDS)) break
        }
        // Success and failure count down the same latch, so success is checked through the coupon
        // module's own flag.
        assertTrue(NautilusCoupon.isInitialized.get())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The !! makes a missing result fail at once, for example when an apiError came back instead.
     */
    private fun ids(coupons: List<Coupon>?) = coupons!!.map { it.couponId }

    /**
     * Fetches one common coupon through the id filter, the fourth argument. single() fails unless
     * exactly one coupon matches.
     */
    private fun coupon(id: Int): Coupon =
        Coupons().also { NautilusCoupon.getCommonCouponList(null, null, null, listOf(id), null, null, null, it) }
            .await().result!!.single()

    @Test
    fun eachListAnswersItsTypeInTheRequestedOrderByCategoryWithItsCount() {
        val descending = listOf(CouponSortKey(KeyName.SORT_NUMBER, Order.DESCENDING))
        // The category filter, the fifth argument, with 1 gives coupons 101 and 102. The
        // descending sort number puts 102 first.
        val food = Coupons().also { NautilusCoupon.getCommonCouponList(null, null, null, null, listOf(1), descending, null, it) }.await()
        assertEquals(listOf(102, 101), ids(food.result))

        // paged: the second and third of the public common coupons, by use end
        val byUseEnd = listOf(CouponSortKey(KeyName.USE_END_DATE_TIME, Order.ASCENDING))
        // The first two arguments, 1 and 2, give the second and third coupons: an offset of 1 and
        // a count of 2.
        val page = Coupons().also { NautilusCoupon.getCommonCouponList(1, 2, null, null, null, byUseEnd, null, it) }.await()
        assertEquals(listOf(102, 107), ids(page.result))
        // The count is 6 for the common coupons, with no paging applied.
        assertEquals(6, Count().also { NautilusCoupon.getCommonCouponCount(null, it) }.await().result)

        val private = Coupons().also { NautilusCoupon.getPrivateCouponList(null, null, null, null, null, descending, null, it) }.await()
        assertEquals(listOf(202, 201), ids(private.result))
        assertTrue(private.result!!.all { it.couponType == CouponType.PRIVATE })
        assertEquals(2, Count().also { NautilusCoupon.getPrivateCouponCount(null, it) }.await().result)

        val shop = Coupons().also { NautilusCoupon.getFavoriteShopCouponList(null, null, null, null, listOf(2), null, null, it) }.await()
        assertEquals(listOf(302), ids(shop.result))
        assertEquals(2, Count().also { NautilusCoupon.getFavoriteShopCouponCount(null, it) }.await().result)

        // a prize coupon is the member's once its trigger has published it
        assertEquals(0, Count().also { NautilusCoupon.getPrizeCouponCount(null, it) }.await().result)
        // Publishing with the code WELCOME yields exactly one prize coupon, 402.
        val published = Published().also { NautilusCoupon.publishPrizeCoupon(CouponPublishTriggerCouponCode("WELCOME"), it) }.await()
        val prize = published.result!!.single()
        assertEquals(402, prize.couponId)
        val prizes = Coupons().also { NautilusCoupon.getPrizeCouponList(null, null, null, null, null, null, null, it) }.await()
        assertEquals(listOf(402), ids(prizes.result))
        // The exchange id from publishing matches the listed prize coupon's; the use test passes
        // this id back.
        assertEquals(prize.exchangeId, prizes.result!!.single().exchangeId)
        assertEquals(1, Count().also { NautilusCoupon.getPrizeCouponCount(null, it) }.await().result)
    }

    @Test
    fun aFavouriteIsAddedListedAndRemoved() {
        // The first list adds favourites and the second removes them. The private coupon 201 is
        // included, so favourites span coupon types.
        Done().also { NautilusCoupon.updateFavorite(listOf(103, 201), null, it) }.await()
        val favourites = Coupons().also { NautilusCoupon.getFavoriteCouponList(it) }.await()
        assertEquals(listOf(103, 201), ids(favourites.result))
        assertTrue(favourites.result!!.all { it.flagFavorite == true })

        Done().also { NautilusCoupon.updateFavorite(null, listOf(103), it) }.await()
        assertEquals(listOf(201), ids(Coupons().also { NautilusCoupon.getFavoriteCouponList(it) }.await().result))
    }

    @Test
    fun aUsedCouponIsUsedAndItsSecondUseRefused() {
        val drink = coupon(101)
        assertNull(drink.couponUseDateTime)
        // A null apiError means the use was not refused; the use date on a fresh fetch confirms it
        // took effect.
        assertNull(Done().also { NautilusCoupon.useCoupon(CouponUseInfo(drink), null, it) }.await().apiError)
        assertNotNull(coupon(101).couponUseDateTime)

        val again = Done().also { NautilusCoupon.useCoupon(CouponUseInfo(drink), null, it) }.await()
        // A second use of the same coupon is refused with E409.
        assertEquals("E409", again.apiError!!.errorCode)

        // several at once, a prize coupon among them with its exchange id
        val prize = Published().also { NautilusCoupon.publishPrizeCoupon(CouponPublishTriggerCouponCode("WELCOME"), it) }.await()
            .result!!.single()
        val prizeCoupon = Coupons().also { NautilusCoupon.getPrizeCouponList(null, null, null, null, null, null, null, it) }.await()
            .result!!.single()
        // The prize coupon is used together with the exchange id it got when it was published.
        val several = listOf(CouponUseInfo(coupon(103)), CouponUseInfo(prizeCoupon, prize.exchangeId))
        assertNull(Done().also { NautilusCoupon.useCoupons(several, mapOf("register" to "3"), it) }.await().apiError)
        assertNotNull(coupon(103).couponUseDateTime)
        val used = Coupons().also { NautilusCoupon.getPrizeCouponList(null, null, null, null, null, null, null, it) }.await()
        assertNotNull(used.result!!.single().couponUseDateTime)
        // server.received holds pairs of an endpoint name and a request body. The optional
        // parameter map arrives as a list of key/value objects under a_optional_param in the last
        // use_coupon_multi request.
        assertEquals(listOf(mapOf("key" to "register", "value" to "3")), server.received.last { it.first == "use_coupon_multi" }.second["a_optional_param"])
    }

    @Test
    fun aViewLogArrivesAndAnUnknownCouponReachesTheErrorCallback() {
        val drink = coupon(101)
        val viewedAt = NautilusZonedDateTime(DatetimeProvider.now())
        Done().also { NautilusCoupon.sendCouponLog(listOf(CouponLog(drink, viewedAt, CouponBrowseType.TAP_URL)), it) }.await()
        val log = CouponEndpoints.viewLogs(server).single()
        // TAP_URL arrives as view type 2, and the numbers are compared as Long values. The view
        // time is the same dateTimeString that was sent.
        assertEquals(listOf(101L, viewedAt.dateTimeString, 2L), listOf(log["n_coupon_id"], log["a_view_datetime"], log["n_view_type"]))

        // The copy keeps every field of coupon 101 except its id, 999, which the stub answers with
        // E404.
        val unknown = Done().also { NautilusCoupon.useCoupon(CouponUseInfo(drink.copy(couponId = 999)), null, it) }.await()
        assertEquals("E404", unknown.apiError!!.errorCode)
    }
}
