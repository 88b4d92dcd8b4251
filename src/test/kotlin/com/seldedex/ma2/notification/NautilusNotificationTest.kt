/*
 * Tests the push module against a StubServer in three areas. The first is token registration
 * through a WorkManager worker. The second is how NautilusFirebaseMessagingService displays
 * incoming data messages. The third is member linking and open reporting through
 * NautilusNotification's API. Each test gets a fresh server in setUp, and initialize() clears the
 * module's flag so initializeNautilusApp sets it up again. The service getter builds a new service
 * on every read, and await pumps the main looper while polling results that come from other
 * threads.
 */
package com.seldedex.ma2.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ShadowFirebaseMessaging
import com.seldedex.ma2.config.initializeNautilusApp
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.RegistrationTarget
import com.seldedex.ma2.stubs.server.NotificationEndpoints
import com.seldedex.ma2.stubs.server.StubServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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

@RunWith(RobolectricTestRunner::class)
class NautilusNotificationTest {

    /**
     * Set in setUp before each test and stopped in tearDown after it.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so it reads the application Robolectric built for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StubServer.start()
    }

    @After
    fun tearDown() = server.stop()

    /** NautilusApp with its modules, NautilusNotification started afresh as in a new process. */
    private fun initialize() {
        // Without the reset, the flag stays set from an earlier test and setup is skipped.
        NautilusNotification.isInitialized.set(false)
        assertTrue(initializeNautilusApp())
    }

    /** Runs the main looper until [done] holds. */
    private fun <T> await(what: String, done: () -> T?): T {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("never happened: $what")
    }

    /**
     * Created before use, so its onCreate has run before a callback is called on it.
     */
    private val service get() = Robolectric.buildService(NautilusFirebaseMessagingService::class.java).create().get()

    /**
     * True only when exactly one run of the unique work exists and it finished successfully; none
     * or several give false.
     */
    private fun registrationSucceeded(): Boolean =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("NautilusMessagingWorkerManager").get()
            .singleOrNull()?.state == WorkInfo.State.SUCCEEDED

    @Test
    fun aNewTokenRegistersTheDeviceThenUpdatesItsToken() {
        initialize()
        // The synchronous executor runs enqueued work at once on the calling thread, instead of on
        // a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // The stub's live map: entries added or changed later show up in it without a new read.
        val devices = NotificationEndpoints.devices(server)

        // the host holds a token and tells the app: the worker registers the device with it
        ShadowFirebaseMessaging.setToken("fcm-token-1")
        service.onNewToken("fcm-token-1")
        await("device registered") { registrationSucceeded().takeIf { it } }
        // single() fails if registration created no device or more than one.
        val (deviceId, device) = devices.entries.single()
        assertEquals("fcm-token-1", device["a_app_token"])
        assertEquals(NautilusNotification.pId, device["a_id_value"])
        assertEquals(1, device["n_id_kind"])
        // The server's device id is kept on the device through cryptographyUtil, and the later
        // update reuses it.
        assertEquals(deviceId, NautilusApp.cryptographyUtil.load("PushDeviceID"))

        // a new token goes to the device that is kept, with no new registration
        ShadowFirebaseMessaging.setToken("fcm-token-2")
        service.onNewToken("fcm-token-2")
        // Watches the kept device's entry rather than waiting for a new one; the size check below
        // confirms there was no second registration.
        await("token updated") { devices[deviceId]?.get("a_app_token")?.takeIf { it == "fcm-token-2" } }
        assertEquals(1, devices.size)
    }

    @Test
    fun aNautilusPushIsShownWithPictureOrTextAndOpensTheAppWhenTapped() {
        // The channel comes first, so pushes posted on it can be shown.
        NautilusNotificationHandler.createNotificationChannel(context)
        // Fixes what a tap on a push starts, so the content intent can be checked below.
        NautilusNotificationHandler.setNotificationIntentProvider(object : NautilusNotificationHandler.NotificationIntentProvider {
            // as MAApplication: the splash screen with the launch extra
            override fun provideIntent(command: String, pushId: String?, pushIdType: String?, pushTitle: String?) =
                Intent().setComponent(ComponentName(context, "com.seldedex.ma2.app.SplashActivity"))
                    .putExtra("__ma2_notification_launch", true).putExtra("cmd", command)
        })
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        // Delivers a data-only message to the service as Firebase would.
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage.Builder("sender").setData(mapOf(*data)).build())

        // image_url points at the stub server, so the picture loads from it.
        push("push_id" to "301", "push_id_type" to "1", "version" to "ma2.0", "title" to "週末セール",
            "message" to "全品10%オフ", "image_url" to "${server.url}/push/301.png", "cmd_trans" to "common_coupon")
        // Each push is read back under the same notification id, 11111.
        var shown = manager.getNotification(11111)
        assertEquals("週末セール", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("全品10%オフ", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // With an image, the big-picture style is used.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEMPLATE)!!.endsWith("BigPictureStyle"))
        // savedIntent is the intent wrapped in the PendingIntent, built by the provider above.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals("com.seldedex.ma2.app.SplashActivity", tap.component!!.className)
        assertTrue(tap.getBooleanExtra("__ma2_notification_launch", false))
        assertEquals("common_coupon", tap.getStringExtra("cmd"))

        // no image: the text is shown in full, in place of the last push
        push("push_id" to "302", "push_id_type" to "1", "version" to "ma2.0", "title" to "ポイント2倍デー", "message" to "明日です")
        shown = manager.getNotification(11111)
        assertTrue(shown.extras.getString(Notification.EXTRA_TEMPLATE)!!.endsWith("BigTextStyle"))
        // Same id, so the second push replaced the first rather than adding one.
        assertEquals(1, manager.allNotifications.size)

        // a push of another sender (no ma2.0 version) is left alone
        push("push_id" to "303", "push_id_type" to "1", "title" to "other")
        // Still 302's title: nothing was posted for 303.
        assertEquals("ポイント2倍デー", manager.getNotification(11111).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun theMemberIsLinkedToPushAndTheOpenOfAPushIsReported() {
        initialize()
        // Holds whichever callback fires; poll with a timeout waits for the first result.
        val results = LinkedBlockingQueue<Any>()
        NautilusNotification.registerPushTarget(
            RegistrationTarget.PId(NautilusNotification.pId),
            object : NautilusNotification.RegisterPushTargetResponseListener {
                override fun onSuccess(result: Unit) { results.put(result) }
                override fun onApiProcessFailure(error: NotificationApiError) { results.put(error) }
                override fun onFailure(exception: Exception) { results.put(exception) }
            }
        )
        // Unit means onSuccess ran; an error or exception fails the comparison and shows what came
        // back instead.
        assertEquals(Unit, results.poll(5, TimeUnit.SECONDS))
        val (deviceId, device) = NotificationEndpoints.devices(server).entries.single()
        assertEquals(NautilusNotification.pId, device["a_id_value"])
        // Linking with no token yet creates the device without an app token.
        assertNull(device["a_app_token"])
        assertEquals(deviceId, NautilusApp.cryptographyUtil.load("PushDeviceID"))

        // Reports push 301 as opened from a notification, with no location.
        NautilusNotification.registerOpenPushMessage(301, 1, PushOpenType.NOTIFICATION, null as Location?)
        val opened = await("open reported") { NotificationEndpoints.opened(server).singleOrNull() }
        // Compared as Long, the type in which the stub keeps these numbers.
        assertEquals(301L, opened["n_push_id"])
        assertEquals(1L, opened["n_open_type"])
        assertEquals(deviceId, opened["a_device_id"])
    }
}
