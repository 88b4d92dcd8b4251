/*
 * Calls NautilusLottery's callback API against the stub server: listing, counting, one draw, the
 * interval check and a refused second draw. Answer adapts each listener interface to a
 * CompletableFuture, so a test can block on whichever callback fires and then cast the value it
 * got.
 */
package com.seldedex.ma2.lottery

import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.stubs.server.LotteryEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NautilusLotteryTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        resetNautilusConfig()
        assertTrue(initializeNautilusApp())
    }

    @After
    fun tearDown() = server.stop()

    /** A listener that keeps what it is told: the value, or the failure (an Exception or a LotteryApiError). */
    private open class Answer<T> : NautilusLottery.BaseCouponResponseListener<T> {
        // Typed Any? because success values, exceptions and API errors all complete the same
        // future; only the first completion counts.
        private val answer = CompletableFuture<Any?>()
        override fun onSuccess(result: T) { answer.complete(result) }
        override fun onFailure(exception: Exception) { answer.complete(exception) }
        override fun onApiProcessFailure(error: LotteryApiError) { answer.complete(error) }
        // Throws a TimeoutException if no callback fires within ten seconds.
        fun get(): Any? = answer.get(10, TimeUnit.SECONDS)
    }

    /**
     * An anonymous subclass adds the apply-listener interface to Answer and blocks for the
     * outcome, which is a LotteryResult or a failure object.
     */
    private fun apply(lotteryId: Int) = object : Answer<LotteryResult>(), NautilusLottery.LotteryApplyResponseListener {}
        .also { NautilusLottery.applyLottery(lotteryId, it) }.get()

    @Test
    fun listsOpenLotteriesDrawsOnceAndTellsTheEarlierResult() {
        val list = object : Answer<List<Lottery>>(), NautilusLottery.LotteryListResponseListener {}
        NautilusLottery.getLotteryList(responseListener = list)
        @Suppress("UNCHECKED_CAST")
        val lotteries = list.get() as List<Lottery>
        // the lottery whose period has ended is not listed
        assertEquals(listOf(1, 2), lotteries.map { it.lotteryId })
        // The end time keeps the stub's string with its offset as given.
        assertEquals("2099-12-31T23:59:59+09:00", lotteries[0].publishEndDatetime?.dateTimeString)
        assertFalse(lotteries[0].isCompleted)
        val count = object : Answer<Int>(), NautilusLottery.ListCountResponseListener {}
        NautilusLottery.getLotteryCount(responseListener = count)
        assertEquals(2, count.get())

        val result = apply(1) as LotteryResult
        // single() requires exactly one draw recorded by the stub; its rank decides which prize
        // the result must carry.
        val drawn = LotteryEndpoints.draws(server).single()
        assertEquals(drawn.rank, result.rank)
        // Rank 1 must carry the coupon prize, rank 2 the point prize, and any other rank no prize.
        when (drawn.rank) {
            1 -> assertEquals(LotteryPrize.LotteryPrizeCoupon(prizeId = 11, exchangeId = 501), result.prize)
            2 -> assertEquals(LotteryPrize.LotteryPrizePoint(prizeId = 12, addPoint = 100), result.prize)
            else -> assertEquals(null, result.prize)
        }

        // drawn within the interval: the check tells the earlier result, and a second draw fails
        val check = object : Answer<LotteryIntervalCheckResult>(), NautilusLottery.IntervalCheckResponseListener {}
        NautilusLottery.checkLotteryInterval(1, check)
        // Within the interval the check returns checkResult false together with the earlier rank
        // and prize.
        assertEquals(LotteryIntervalCheckResult(checkResult = false, rank = result.rank, prize = result.prize), check.get())
        // The second apply ends in an API error with code E409, and the stub still holds only the
        // first draw.
        assertEquals("E409", (apply(1) as LotteryApiError).errorCode)
        assertEquals(1, LotteryEndpoints.draws(server).size)
    }
}
