package com.seldedex.ma2

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.ShadowFirebaseMessaging
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.stubs.gms.ShadowGoogleMap
import com.seldedex.ma2.stubs.gms.ShadowSupportMapFragment
import java.io.File
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/**
 * The start command; not a test: surefire's own run skips `StartApp*`, the
 * README's command names it. It starts the stub server (AppTest), gives the FCM host a token,
 * launches the app through the manifest's launcher intent, follows the activities that the app
 * starts (handing each result back to its caller; a permission request is allowed, as the user
 * would, and any other intent for the host is printed as leaving the app) and lets the main
 * looper run until the screen is idle. Each screen shown is printed as its visible texts, top to
 * bottom (and a map's pins), and written as `target/start-<n>.png` (the pins drawn). The first
 * start runs the onboarding: the survey (each unanswered choice answered with its first entry),
 * the login (the stub's first member, stubs/server/seed/member.json, PIN 1234), then the main
 * screen with its tabs. A second start follows: through the launcher intent or, with
 * `-Dlink=<url>`, through a VIEW intent of that URL; its screen is also `target/start-screen.png`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = MAApplication::class)
class StartApp : AppTest() {

    private class Running(val activity: Activity, val startIntent: Intent, val requestCode: Int?)

    private val stack = ArrayDeque<Running>()
    private var shown = 0

    @Test
    fun start() {
        // The FCM host holds the app's token, as it would on a device.
        ShadowFirebaseMessaging.setToken("start-app-fcm-token")

        // the first start: the survey
        start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName))
        val survey = show()
        survey.window.decorView.all(Spinner::class.java)
            .filter { it.adapter?.count ?: 0 > 1 && it.selectedItem in listOf("", "選択してください") }
            .forEach { it.setSelection(1) }
        survey.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            ?.let { (it as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick() }
        follow()

        // the login
        val login = show()
        login.findViewById<EditText>(R.id.edit_account_number)?.setText("2900000000017")
        login.findViewById<EditText>(R.id.edit_pin_code)?.setText("1234")
        login.findViewById<Button>(R.id.btn_login)?.performClick()
        follow()
        show()

        // the second start
        val link = System.getProperty("link")?.takeIf { it.isNotBlank() }
        start(
            if (link == null) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            }.setPackage(app.packageName)
        )
        show("start-screen")
    }

    private fun start(intent: Intent) {
        stack.clear()
        stack.addLast(Running(launch(intent), intent, null))
        follow()
    }

    /** Runs the app until it waits on the user: starts what it starts, returns results to callers. */
    private fun follow() {
        while (true) {
            settle(stack.last().activity)
            val top = stack.last()
            val next = shadowOf(top.activity).nextStartedActivityForResult
            if (next != null) {
                if (activityName(next.intent) == null) {
                    host(top.activity, next.intent)
                    continue
                }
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
    }

    /** The host's part: it allows a permission request, as the user would; any other intent leaves the app. */
    private fun host(activity: Activity, intent: Intent) {
        val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)
        if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS || names == null) {
            println("==== leaves the app: ${intent.action} ${intent.dataString.orEmpty()}")
            return
        }
        println("==== the user allows ${names.joinToString()}")
        shadowOf(app).grantPermissions(*names)
        val granted = IntArray(names.size) { PackageManager.PERMISSION_GRANTED }
        shadowOf(activity).receiveResult(
            intent, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted)
        )
    }

    /** Prints the front screen with its dialogs and writes it as a PNG; returns its activity. */
    private fun show(name: String? = null): Activity {
        val front = stack.last().activity
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        println("==== ${front.javaClass.simpleName}")
        texts(front.window.decorView).forEach { println(it) }
        val maps = maps(front)
        maps.forEach { (_, map) -> pins(map).forEach { println("(pin ${it.latitude}, ${it.longitude})") } }
        dialogs.forEach { dialog ->
            println("---- dialog")
            texts(dialog.window!!.decorView).forEach { println(it) }
        }
        val files = listOfNotNull("start-${++shown}", name).map { File("target/$it.png") }
        files.first().parentFile.mkdirs()
        val bitmap = snapshot(front, maps, dialogs)
        files.forEach { png -> png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        println("==== ${files.joinToString { it.absolutePath }}")
        return front
    }

    /** Starts the activity that [intent] names or resolves to, through its whole start. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): Activity {
        val name = activityName(intent) ?: error("no activity of this app takes $intent")
        val type = Class.forName(name) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun activityName(intent: Intent): String? =
        intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    /**
     * Runs the main looper, with time for the background work (network) between the rounds,
     * until [activity] starts another one or finishes, or nothing changed for some seconds.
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
            if (quiet >= 200) return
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

    /** The maps on [activity]'s screen: the map stand-in's placeholder view and its map, which draws no pins. */
    private fun maps(activity: Activity): List<Pair<View, ShadowGoogleMap>> {
        fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all((activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty())
            .filterIsInstance<SupportMapFragment>()
            .mapNotNull { fragment ->
                val view = fragment.view?.takeIf { it.isShown } ?: return@mapNotNull null
                Shadow.extract<ShadowSupportMapFragment>(fragment).googleMap?.let { view to Shadow.extract<ShadowGoogleMap>(it) }
            }
    }

    private fun pins(map: ShadowGoogleMap): List<LatLng> = map.markers.filter { it.isVisible }.map { it.position }

    /** The pins of [map] drawn at their places on its placeholder [view], in the real map's Web Mercator projection. */
    private fun drawPins(canvas: Canvas, view: View, map: ShadowGoogleMap) {
        val camera = map.getCameraPosition()
        val density = view.resources.displayMetrics.density
        val world = 256 * 2.0.pow(camera.zoom.toDouble()) * density
        fun x(at: LatLng) = (at.longitude + 180) / 360 * world
        fun y(at: LatLng) = Math.toRadians(at.latitude).let { (1 - ln(tan(it) + 1 / cos(it)) / PI) / 2 * world }
        val origin = IntArray(2).also { view.getLocationInWindow(it) }
        val (left, top, right, bottom) = map.padding
        val centreX = origin[0] + left + (view.width - left - right) / 2.0 - x(camera.target)
        val centreY = origin[1] + top + (view.height - top - bottom) / 2.0 - y(camera.target)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xD3, 0x2F, 0x2F) }
        canvas.save()
        canvas.clipRect(origin[0], origin[1], origin[0] + view.width, origin[1] + view.height)
        pins(map).forEach { canvas.drawCircle((centreX + x(it)).toFloat(), (centreY + y(it)).toFloat(), 8 * density, paint) }
        canvas.restore()
    }

    /** The screen with the pins of its [maps] and its dialogs drawn over it, centred. */
    private fun snapshot(activity: Activity, maps: List<Pair<View, ShadowGoogleMap>>, dialogs: List<Dialog>): Bitmap {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        maps.forEach { (view, map) -> drawPins(canvas, view, map) }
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
