/*
 * Drives the messaging module end to end against a StubServer. After start it fetches in-app
 * messages into its Room database and counts events sent through NautilusApp. When a message's
 * conditions are met it shows a toast or modal over the current activity, then posts display and
 * tap logs back to the server. The helpers pump the Robolectric main looper while polling, because
 * fetching, counting and logging finish off the test's thread and the views appear through posted
 * work. resetNautilusMessaging must run before initializeNautilusApp so the singleton starts
 * again, and the finally block unregisters it from NautilusApp's senders.
 */
package com.seldedex.ma2.messaging

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.stubs.server.StubServer
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NautilusMessagingTest {

    /**
     * Runs every task already queued on the main looper, including posted view work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 1000 times, about ten seconds; the looper is idled before each check so that
     * posted work the condition depends on has run.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1000) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** Robolectric keeps objects between tests: the module starts afresh, as in a new process. */
    private fun resetNautilusMessaging() {
        // Clearing the flag lets initialization run again instead of being skipped.
        NautilusMessaging.isInitialized.set(false)
        NautilusApp.senderList.remove(NautilusMessaging)
        // Reflection, since the field is private; cancelling its child jobs stops fetches left
        // from an earlier test from writing into the database during this one.
        val scope = NautilusMessaging::class.java.getDeclaredField("fetchInAppMessageApiScope")
            .apply { isAccessible = true }.get(NautilusMessaging) as CoroutineScope
        scope.coroutineContext[Job]!!.children.forEach { it.cancel() }
    }

    /**
     * Reads the log entries the stub collected as pairs of message id and log type; as a set,
     * repeated entries count once.
     */
    @Suppress("UNCHECKED_CAST")
    private fun logs(server: StubServer) =
        server.state("inapp_message_logs") { mutableListOf<Map<String, Any?>>() }.toList()
            .map { (it["message_id"] as Int) to (it["log_type"] as Int) }.toSet()

    /** Room refuses the main thread, on which Robolectric runs the test. */
    private fun <T> onIo(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * The highest fired count among the items that listen to the event, or null when none does.
     */
    private fun firedCount(eventId: String) = onIo {
        NautilusMessaging.inAppMessageDatabase.conditionGroupItemDao().selectByEventId(eventId).maxOfOrNull { it.firedCount }
    }

    @Test
    fun fetchedMessagesShowOverTheActivityWhenTheirEventsHaveCountedAndLogWhatTheUserSaw() {
        val server = StubServer.start()
        try {
            resetNautilusMessaging()
            val transitions = mutableListOf<String>()
            // Records every transition in order, so the test can check which message led where.
            NautilusMessaging.transactionListener = object : NautilusTransactionListener {
                override fun invokeInAppTransition(transitionParams: String) { transitions += transitionParams }
                override fun transactUrl(url: URL) { transitions += url.toString() }
                // The app claims every URL, so the modal's URL is expected at transactUrl.
                override fun isAppHandlingTransactUrl(url: URL) = true
            }
            assertTrue(initializeNautilusApp())
            // at start the module stores the stub's messages, those whose period has not ended
            waitFor("the messages stored") {
                // Only 101, 102 and 103 are expected: the stub's messages whose period has not
                // ended.
                onIo { NautilusMessaging.inAppMessageDatabase.inAppMessageDao().selectAllMessageId().toSet() } == setOf(101, 102, 103)
            }
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            fun toast(): View? = activity.window.decorView.findViewById(R.id.nautilus_iam_toast_parent)

            // message 101 (a toast, shown once) waits for "show push list" twice
            NautilusApp.sendEvent("show push list")
            // After the first of the two needed events, the count is 1; idle() lets any posted
            // display run before asserting that none appeared.
            waitFor("the first event counted") { firedCount("show push list") == 1 }
            idle()
            assertNull(toast())
            NautilusApp.sendEvent("show push list")
            // The second event brings the count to 2, which meets the condition.
            waitFor("the toast") { toast() != null }
            assertEquals("クーポンが届いています", toast()!!.findViewById<TextView>(R.id.nautilus_iam_toast_message).text.toString())
            toast()!!.findViewById<View>(R.id.nautilus_iam_toast_container).performClick()
            // Tapping the toast hands its transition parameter to invokeInAppTransition.
            assertEquals(listOf("common_coupon"), transitions)
            // Log types 1 and 2 for message 101, shown and tapped as the wait's label says.
            waitFor("shown and tapped logged") { logs(server) == setOf(101 to 1, 101 to 2) }
            // the display time starts once the logs are sent, on the main thread
            waitFor("the toast gone after its display time") {
                // Advances the looper clock by five seconds each round, so the toast's timer fires
                // without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
                toast() == null
            }

            // the same events again: 101 does not come back
            NautilusApp.sendEvent("show push list")
            // The counts keep rising to 3 and 4, yet 101 was a one-time message, so no toast
            // follows.
            waitFor("counted again") { firedCount("show push list") == 3 }
            NautilusApp.sendEvent("show push list")
            waitFor("counted again") { firedCount("show push list") == 4 }
            idle()
            assertNull(toast())

            // message 102 (a modal with a URL, no conditions) shows on its trigger event
            NautilusApp.sendEvent("tap terms of use ok")
            // 102 has no conditions, so its single trigger event is enough.
            waitFor("the modal") { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("春のキャンペーン開催中", dialog.findViewById<TextView>(R.id.nautilus_iam_modal_message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            // The URL follows the earlier toast transition, reaching transactUrl through the
            // positive button.
            assertEquals(listOf("common_coupon", "https://campaign.example/spring"), transitions)
            // containsAll, because 101's entries are still in the log.
            waitFor("logged") { logs(server).containsAll(setOf(102 to 1, 102 to 2)) }
        } finally {
            // Runs even when an assertion fails, so the module does not stay registered as a
            // sender.
            NautilusApp.senderList.remove(NautilusMessaging)
            server.stop()
        }
    }
}
