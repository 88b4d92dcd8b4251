/*
 * Exercises the introduction pager built from the app_introduction_list config value: page
 * drawing, swiping, the action button, closing, and the analytics events each step sends. A
 * NautilusEventSender added to NautilusApp.senderList in setUp queues each event type with its
 * page property, so nextEvent reads events in the order sent; tearDown removes it again, since the
 * list belongs to the NautilusApp object. Waits go through waitFor, which idles the main looper
 * with its clock moving until the lambda yields a value.
 */
package com.seldedex.ma2.introduction

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.NautilusConfigValue
import com.seldedex.ma2.config.awaitConfigActivated
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.config.repository.ConfigValueRepositoryFactory
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusEventSender
import com.seldedex.ma2.introduction.entity.NautilusIntroductionList
import com.seldedex.ma2.introduction.entity.NautilusIntroductionListItem
import com.seldedex.ma2.introduction.view.NautilusIntroductionActivity
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.util.imaging.ImagingUtil
import com.seldedex.ma2.view.NautilusPageIndicatorView
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
class NautilusIntroductionTest {

    private lateinit var server: StubServer
    /**
     * Holds each event as its type paired with the page property, null when the event has no page.
     */
    private val events = LinkedBlockingQueue<Pair<String, Any?>>()
    private val sender = object : NautilusEventSender {
        override fun sendNautilusEvent(eventType: String, eventProperties: Map<String, Any>?) {
            events.put(eventType to eventProperties?.get("ページ"))
        }
    }

    /**
     * idleFor moves the looper clock on by 500 ms, so delayed posts run as well as due ones.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * A null from the five-second poll becomes an AssertionError rather than a null comparison.
     */
    private fun nextEvent() = events.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("no event")

    /**
     * Returns the first non-null value the lambda yields, so callers use takeIf to turn a
     * condition into a value.
     */
    private fun <T> waitFor(what: String, value: () -> T?): T {
        repeat(1500) {
            idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    @Before
    fun setUp() {
        server = StubServer.start()
        // Order here: reset config, clear the module flag, activate, initialize the app, await
        // activation, then wait for the introduction module's own flag.
        resetNautilusConfig()
        NautilusIntroduction.isInitialized.set(false)
        NautilusConfig.activate()
        assertTrue(initializeNautilusApp())
        awaitConfigActivated()
        // takeIf yields true or null, ending the wait only once the flag is set.
        waitFor("the module initialized") { NautilusIntroduction.isInitialized.get().takeIf { it } }
        // Added after initialization, so events sent while starting up are not queued.
        NautilusApp.senderList.add(sender)
    }

    @After
    fun tearDown() {
        NautilusApp.senderList.remove(sender)
        server.stop()
    }

    /** The pages of app_introduction_list, as the onboarding navigation builds them. */
    private fun startIntroduction(): Activity {
        // Each name in the config list is resolved to a drawable id of the shared module; the !!
        // fails if a name has no drawable.
        val items = NautilusConfig.getStringArrayValueForKey("app_introduction_list", emptyList()).stringArrayValue!!.map {
            NautilusIntroductionListItem(backgroundImage = ImagingUtil.getResourceId(com.seldedex.ma2.R.drawable::class.java, it)!!)
        }
        val intent = NautilusIntroduction.createIntroductionIntent(RuntimeEnvironment.getApplication(), NautilusIntroductionList(items))
        // One idle after setup lets the first page be laid out before the tests look at it.
        return Robolectric.buildActivity(NautilusIntroductionActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * currentPage is private to the indicator view and read by reflection.
     */
    private fun currentIndicatorPage(indicator: NautilusPageIndicatorView) =
        NautilusPageIndicatorView::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.getInt(indicator)

    @Test
    fun pagerShowsEachPageAndTheButtonMovesOnAndClosesOnTheLastPage() {
        val activity = startIntroduction()
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        val indicator = activity.findViewById<NautilusPageIndicatorView>(R.id.page_indicator)
        val button = activity.findViewById<Button>(R.id.action_button)
        // Expected colours in page order, resolved against the activity's theme.
        val pageColors = listOf(R.color.ma2_introduction_page_1, R.color.ma2_introduction_page_2, R.color.ma2_introduction_page_3)
            .map { ContextCompat.getColor(activity, it) }
        // Waits until the page's ViewHolder exists and its ImageView shows a GradientDrawable,
        // then returns its solid colour; the cast relies on the pager's first child being its
        // internal RecyclerView.
        fun shownColor(page: Int) = waitFor("page $page drawn") {
            val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)
            ((holder?.itemView as? ImageView)?.drawable as? GradientDrawable)?.color?.defaultColor
        }

        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(pageColors[0], shownColor(0))
        // Event pages are 1-based: showing position 0 reports page 1.
        assertEquals("show introduction" to 1, nextEvent())
        assertEquals("次へ", button.text)

        // a swipe to the left shows the next page, and the indicator follows
        pager.beginFakeDrag()
        // A drag of 80% of the width to the left goes past halfway, so the pager settles on the
        // next page.
        pager.fakeDragBy(-pager.width * 0.8f)
        pager.endFakeDrag()
        waitFor("swiped") { pager.currentItem.takeIf { it == 1 } }
        assertEquals(pageColors[1], shownColor(1))
        assertEquals(1, currentIndicatorPage(indicator))
        assertEquals("show introduction" to 2, nextEvent())

        // On a middle page the button moves to the next page rather than closing.
        button.performClick()
        waitFor("moved on") { pager.currentItem.takeIf { it == 2 } }
        assertEquals(pageColors[2], shownColor(2))
        assertEquals(2, currentIndicatorPage(indicator))
        assertEquals("show introduction" to 3, nextEvent())
        // The label changes once the last page is shown.
        assertEquals("はじめる", button.text)

        // On the last page the button finishes the activity with RESULT_OK and sends the close
        // event with page 3.
        button.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("tap introduction close" to 3, nextEvent())
    }

    @Test
    fun theButtonClosesOnTheFirstPageWhenTheConfigSaysClose() {
        // Stores "close" for the default button action straight into the config database on the IO
        // dispatcher before the screen starts, so even the first page's button closes.
        runBlocking(Dispatchers.IO) {
            ConfigValueRepositoryFactory.buildDBRepository(NautilusApp)
                .storeAllValues(listOf(NautilusConfigValue("ma_introduction_default_button_action", stringValue = "close")))
        }
        val activity = startIntroduction()
        assertEquals("show introduction" to 1, nextEvent())

        activity.findViewById<Button>(R.id.action_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The close event reports page 1, the page the button was pressed on.
        assertEquals("tap introduction close" to 1, nextEvent())
    }
}
