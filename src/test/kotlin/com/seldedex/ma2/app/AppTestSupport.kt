package com.seldedex.ma2.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.work.testing.WorkManagerTestInitHelper
import com.seldedex.ma2.R
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.config.resetNautilusConfig
import com.seldedex.ma2.notification.NautilusNotification
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.view.NautilusSpinnerGroup
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's own tests: each runs under `@Config(application = MAApplication::class)`, whose
 * onCreate starts the SDK against the stub server (started before the application is created).
 * Robolectric keeps objects between tests, so the modules that keep state of a process (the config
 * values, the push device) start afresh before each, as in a new process.
 */
abstract class AppTest {

    companion object {
        lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = StubServer.start()
            newProcess()
        }

        private fun newProcess() {
            resetNautilusConfig()
            NautilusNotification.isInitialized.set(false)
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    val app: MAApplication get() = RuntimeEnvironment.getApplication() as MAApplication

    /** androidx.startup's provider starts WorkManager on a device; Robolectric starts no provider. */
    @Before
    fun startWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /**
     * The SDK's start and the config's activation of this test end first, so that they cannot
     * change the next test's modules (a member id, the config's state).
     */
    @After
    fun endProcess() {
        runCatching { await("the SDK started") { app.isInitialized().get().takeIf { it } } }
        runCatching { await("the config stored") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") } }
        newProcess()
    }

    /** Runs the main looper until [done] gives a value, or fails after about 15 s on a loaded machine. */
    fun <T : Any> await(what: String, done: () -> T?): T {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** The views of [type] under this one, in tree order. */
    fun <T : View> View.all(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } }.orEmpty()

    /** Waits until [caller] starts an activity, and starts it as Android would. */
    fun <T : Activity> next(caller: Activity, type: Class<T>): Started<T> {
        val started = await("${type.simpleName} started") { shadowOf(caller).nextStartedActivityForResult }
        check(started.intent.component?.className == type.name) { "started ${started.intent}" }
        return Started(Robolectric.buildActivity(type, started.intent).setup().get(), started.intent, started.requestCode)
    }

    /** The spinner of the stub's survey question (よく利用する店舗), once the survey has loaded it. */
    fun surveyQuestion(survey: UserAttributeActivity): Spinner = await("the stub's questions") {
        survey.window.decorView.all(NautilusSpinnerGroup::class.java).singleOrNull { it.spinnerGroupTitle == "よく利用する店舗" }
    }.all(Spinner::class.java).single()

    /** 登録 and 回答する, until the survey closes once the attributes are sent. */
    fun sendSurvey(survey: UserAttributeActivity) {
        survey.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the survey sent") { survey.isFinishing.takeIf { it } }
    }

    class Started<T : Activity>(val activity: T, val intent: Intent, private val requestCode: Int) {
        /** Hands the result of the finished activity back to [caller]. */
        fun returnTo(caller: Activity) {
            check(activity.isFinishing) { "${activity.javaClass.simpleName} has not finished" }
            val shadow = shadowOf(activity)
            shadowOf(caller).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
        }
    }
}
