/*
 * Drives the lottery list and detail screens under Robolectric: listing with publish periods,
 * pull-to-refresh, the empty state, scratching a card to draw, showing an earlier result, and the
 * failure paths. Each test calls start, optionally with its own seed directory, to start the stub
 * and initialize the app, and tearDown stops the stub. Screen content is checked through texts,
 * which gathers the shown non-empty text of a view tree, compared with the strings
 * NautilusLotteryUI.config supplies. idleUntil moves the main looper's clock on in 20 ms steps
 * while network answers arrive on other threads.
 */
package com.seldedex.ma2.lottery_ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.lottery.LotteryResult
import com.seldedex.ma2.lottery.NautilusLottery
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryCircleScratchView
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailErrorDialogFragment
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryDetailViewActivity
import com.seldedex.ma2.lottery_ui.view.NautilusLotteryListViewActivity
import com.seldedex.ma2.stubs.server.LotteryEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LotteryScreensTest {

    private lateinit var server: StubServer
    /**
     * A getter, so the config is read after start has initialized the app.
     */
    private val config get() = NautilusLotteryUI.config

    /**
     * Tests needing other data pass their own seed directory instead of the default one.
     */
    private fun start(seedDir: File = StubServer.defaultSeedDir) {
        server = StubServer.start(seedDir)
        resetNautilusConfig()
        assertTrue(initializeNautilusApp())
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the main looper, its clock moving on, until [done] (the network answers on other threads). */
    private fun idleUntil(done: () -> Boolean) {
        // 3000 rounds give 60 seconds of looper time and at least 15 seconds of real sleep before
        // failing.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(5)
        }
        throw AssertionError("never came about")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Covers only the activity window's own view tree; a dialog has a window of its own.
     */
    private fun Activity.texts() = texts(window.decorView)

    /**
     * idleUntil { true } runs exactly one round, one 20 ms idle after setup.
     */
    private fun <A : Activity> ActivityController<A>.show(): A = setup().get().also { idleUntil { true } }

    /** Rubs the whole card away, row by row. */
    private fun scratch(card: NautilusLotteryCircleScratchView) {
        // All events share one down time so the card treats them as a single gesture; the card
        // must already be laid out, since its width and height bound the sweep.
        val time = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float) =
            card.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, 0f, 0f)
        var y = 0f
        // Each row sweeps from the left edge to the right, stepping 20 px down; a 100 px card gets
        // rows at 0, 20, … 100, six rows, then UP at y 120.
        while (y <= card.height) {
            send(MotionEvent.ACTION_MOVE, 0f, y)
            send(MotionEvent.ACTION_MOVE, card.width.toFloat(), y)
            y += 20f
        }
        send(MotionEvent.ACTION_UP, card.width.toFloat(), y)
    }

    private fun detailIntent(lotteryId: Int) =
        NautilusLotteryDetailViewActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), lotteryId)

    @Test
    fun listShowsTheOpenLotteriesWithTheirPeriodsAndRefreshesOnPull() {
        start()
        val list = Robolectric.buildActivity(NautilusLotteryListViewActivity::class.java).show()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        // Two rows: the two open lotteries of the default seed.
        idleUntil { recycler.childCount == 2 }

        val shown = list.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf(config.listScreenTitle, "Spring scratch", "Daily scratch")))
        // The period text starts with the start time, the config infix and the end date.
        assertTrue(shown.toString(), shown.any { it.startsWith("2024/1/1 0:00${config.listCellPublishPeriodInfix}2099/12/31") })
        // The lottery whose period has ended is not listed.
        assertTrue(shown.toString(), "Last year's scratch" !in shown)

        // pulling the list down loads it again: the refresh listener that the pull gesture calls
        val lists = server.received.count { it.first == "get_lottery_list" }
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Set first, as the gesture would, so waiting for isRefreshing to go false shows the
        // screen turned the spinner off itself.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { server.received.count { it.first == "get_lottery_list" } > lists && recycler.childCount == 2 && !swipe.isRefreshing }
    }

    @Test
    fun listShowsItsEmptyStateWhenThereAreNoLotteries() {
        // A temp file's path is turned into a directory holding a lottery.json with no lotteries,
        // used as the seed.
        start(File.createTempFile("seed", "").apply { delete(); mkdirs() }.also { File(it, "lottery.json").writeText("""{"lotteries": []}""") })
        val list = Robolectric.buildActivity(NautilusLotteryListViewActivity::class.java).show()
        idleUntil { config.listEmptyStateTitle in list.texts() }
        // The recycler is hidden while the empty state shows.
        assertEquals(View.GONE, list.findViewById<View>(R.id.recycler).visibility)
    }

    @Test
    fun scratchingDrawsShowsTheRankAndPrizeAndTheListItemUpdatesOnReturn() {
        start()
        val list = Robolectric.buildActivity(NautilusLotteryListViewActivity::class.java).show()
        val recycler = list.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { recycler.childCount == 2 }
        // the daily lottery has one prize: rank 1, 10 points
        recycler.getChildAt(1).performClick()
        // The shadow records the start-for-result; its intent opens the detail screen by hand.
        val started = shadowOf(list).nextStartedActivityForResult.intent

        val detail = Robolectric.buildActivity(NautilusLotteryDetailViewActivity::class.java, started).show()
        val card = detail.findViewById<NautilusLotteryCircleScratchView>(R.id.scratch_view_scratch_card_cover)
        // Scratching needs the card visible and laid out, since the sweep uses its size.
        idleUntil { card.visibility == View.VISIBLE && card.height > 0 }
        val shown = detail.texts()
        assertTrue(shown.toString(), shown.containsAll(listOf(config.detailScreenTitle, "Daily scratch", "2024/1/1 0:00${config.detailPublishPeriodInfix}")))
        idleUntil { detail.findViewById<ImageView>(R.id.image_view_lottery).drawable != null }

        scratch(card)
        // Scratching makes the screen draw; the wait ends once the result view shows the point-win
        // text.
        idleUntil { detail.findViewById<View>(R.id.result_view).isShown && config.detailWinningResultPointText in detail.texts() }
        val drawn = LotteryEndpoints.draws(server).single()
        // The draw recorded by the stub is lottery 2 at rank 1.
        assertEquals(2 to 1, drawn.lotteryId to drawn.rank)
        assertTrue(detail.texts().contains(config.detailWinningResultCheckPointButtonText))
        // createdFromResId tells which drawable resource the result image was made from: the
        // rank-1 image.
        assertEquals(R.drawable.ma_lottery_detail_winning_result_rank_1,
            shadowOf(detail.findViewById<ImageView>(R.id.image_view_result).drawable).createdFromResId)
        // RESULT_OK is what the list takes as a sign to update.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        // back on the list, the drawn lottery shows as completed
        shadowOf(list).receiveResult(started, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // Looks in the same row, the drawn daily lottery, for the completed text.
        idleUntil { config.listCellCompletedText in texts(recycler.getChildAt(1)) }
    }

    @Test
    fun aLotteryDrawnWithinItsIntervalShowsTheEarlierResultWithoutDrawingAgain() {
        start()
        // Keeps the result of a draw made before the screen opens; any failure is thrown.
        val earlier = object : NautilusLottery.LotteryApplyResponseListener {
            var result: LotteryResult? = null
            override fun onSuccess(result: LotteryResult) { this.result = result }
            override fun onFailure(exception: Exception) = throw exception
            override fun onApiProcessFailure(error: com.seldedex.ma2.lottery.LotteryApiError) = throw AssertionError(error)
        }
        NautilusLottery.applyLottery(2, earlier)
        // The callback arrives through the main looper, so the wait idles it.
        idleUntil { earlier.result != null }

        val detail = Robolectric.buildActivity(NautilusLotteryDetailViewActivity::class.java, detailIntent(2)).show()
        idleUntil { detail.findViewById<View>(R.id.result_view).isShown && config.detailWinningResultPointText in detail.texts() }
        // no card to scratch
        idleUntil { detail.findViewById<View>(R.id.scratch_view_scratch_card_cover).visibility == View.GONE }
        // Only the earlier draw reached execute_lottery; the screen asked check_lottery_interval
        // and showed that result instead.
        assertEquals(1, server.received.count { it.first == "execute_lottery" })
        assertTrue(server.received.any { it.first == "check_lottery_interval" })
    }

    @Test
    fun aFailedDrawShowsTheErrorStateAndAFailedLoadTheErrorDialog() {
        start()
        val detail = Robolectric.buildActivity(NautilusLotteryDetailViewActivity::class.java, detailIntent(1)).show()
        val card = detail.findViewById<NautilusLotteryCircleScratchView>(R.id.scratch_view_scratch_card_cover)
        idleUntil { card.visibility == View.VISIBLE && card.height > 0 }
        // drawn on another device meanwhile: this draw is refused
        runBlocking { NautilusLottery.applyLotteryAsync(1).await() }

        scratch(card)
        // Two execute_lottery requests: the direct draw and the screen's refused one, after which
        // the screen shows the load-error title.
        idleUntil { server.received.count { it.first == "execute_lottery" } == 2 && config.listLoadErrorTitle in detail.texts() }
        assertTrue(detail.texts().contains(config.listReloadButtonText))
        // No result view is shown for the refused draw.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.result_view).visibility)

        // a lottery that is not open cannot be shown: the dialog tells so and closes the screen
        val missing = Robolectric.buildActivity(NautilusLotteryDetailViewActivity::class.java, detailIntent(3)).show()
        // Set inside the wait because the dialog fragment may not exist yet.
        var dialog: NautilusLotteryDetailErrorDialogFragment? = null
        idleUntil {
            // The dialog fragment is searched in the parent managers of the activity's fragments;
            // the wait ends once its dialog is showing.
            dialog = missing.supportFragmentManager.fragments.flatMap { it.parentFragmentManager.fragments }
                .filterIsInstance<NautilusLotteryDetailErrorDialogFragment>().firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        assertNotNull(dialog)
        (dialog!!.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { missing.isFinishing }
    }
}
