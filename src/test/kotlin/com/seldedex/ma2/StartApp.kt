package com.seldedex.ma2

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.ShadowFirebaseMessaging
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.notification.NautilusFirebaseMessagingService
import com.seldedex.ma2.stubs.server.StubServer
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README, PLAN.md §7); not a test: surefire's own run skips `StartApp*`, the
 * README's command names it. It starts the stub server, launches the app through the manifest's
 * launcher intent (or, with `-Dlink=<url>`, through a VIEW intent of that URL), follows the
 * activities that the app starts (handing each result back to its caller), lets the main looper
 * run until the screen is idle, prints the visible texts of the front screen top to bottom and
 * writes it as `target/start-screen.png`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MAApplication::class)
class StartApp {

    companion object {
        private var server: StubServer? = null

        /** Before the application is created, so its first requests reach the stub. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server?.stop()
        }
    }

    private class Running(val activity: Activity, val startIntent: Intent, val requestCode: Int?)

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // androidx.startup's provider starts WorkManager on a device; Robolectric starts no provider.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The FCM host hands the app its token, as it would on a device.
        ShadowFirebaseMessaging.setToken("start-app-fcm-token")
        Robolectric.buildService(NautilusFirebaseMessagingService::class.java).create().get()
            .onNewToken("start-app-fcm-token")

        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        val intent = if (link == null) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        }.setPackage(app.packageName)

        val stack = ArrayDeque<Running>()
        stack.addLast(Running(launch(intent), intent, null))
        while (true) {
            settle(stack.last().activity)
            val top = stack.last()
            val next = shadowOf(top.activity).nextStartedActivityForResult
            if (next != null) {
                val started = Running(launch(next.intent), next.intent, next.requestCode.takeIf { it >= 0 })
                // a plain start (not for a result) that finishes its starter replaces it
                if (started.requestCode == null && top.activity.isFinishing) stack.removeLast()
                stack.addLast(started)
                continue
            }
            if (top.activity.isFinishing && stack.size > 1) {
                stack.removeLast()
                val caller = stack.last().activity
                if (top.requestCode != null) {
                    val shadow = shadowOf(top.activity)
                    shadowOf(caller).receiveResult(top.startIntent, shadow.resultCode, shadow.resultIntent)
                }
                continue
            }
            break
        }

        val front = stack.last().activity
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        println("==== ${front.javaClass.simpleName}")
        texts(front.window.decorView).forEach { println(it) }
        dialogs.forEach { dialog ->
            println("---- dialog")
            texts(dialog.window!!.decorView).forEach { println(it) }
        }
        val png = File("target/start-screen.png")
        png.parentFile.mkdirs()
        png.outputStream().use { snapshot(front, dialogs).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== ${png.absolutePath}")
    }

    /** Starts the activity that [intent] names or resolves to, through its whole start. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val app = RuntimeEnvironment.getApplication()
        val name = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            ?: error("no activity of this app takes $intent")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the main looper, with time for the background work (network) between the rounds,
     * until [activity] starts another one or finishes, or nothing changed for a second.
     */
    private fun settle(activity: Activity) {
        var quiet = 0
        var last = ""
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) return
            if (shadowOf(activity).peekNextStartedActivityForResult() != null) return
            val now = texts(activity.window.decorView).joinToString("\n") +
                ShadowDialog.getShownDialogs().count { it.isShowing }
            quiet = if (now == last) quiet + 1 else 0
            last = now
            if (quiet >= 50) return
            Thread.sleep(20)
        }
    }

    /** The visible texts under [root], top to bottom, then left to right. */
    private fun texts(root: View): List<String> {
        val found = mutableListOf<Triple<Int, Int, String>>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView) {
                val text = view.text?.toString()?.trim().orEmpty()
                    .ifEmpty { view.hint?.toString()?.let { "($it)" }.orEmpty() }
                if (text.isNotEmpty()) {
                    val at = IntArray(2).also { view.getLocationOnScreen(it) }
                    found += Triple(at[1], at[0], text)
                }
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
        return found.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }

    /** The screen with its dialogs drawn over it, centred. */
    private fun snapshot(activity: Activity, dialogs: List<Dialog>): Bitmap {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs.forEach { dialog ->
            val view = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }
}
