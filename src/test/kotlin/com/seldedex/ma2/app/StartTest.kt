/*
 * Runs the app end to end under MAApplication against AppTest's class-wide stub server and checks
 * its start flows. These are the first launch through the survey and the login to the tabs, later
 * launches straight to MainActivity, an app-scheme link, a required update, a tapped push and a
 * missing network. Robolectric creates the activities, and next() chains them by waiting for the
 * caller's next started activity. returnTo hands a finished activity's result back so the splash
 * can go on. laterLaunch waits for the stored config and sets the running state to a normal launch
 * before it starts anything.
 */
package com.seldedex.ma2.app

import android.app.Activity
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.ShadowFirebaseMessaging
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.coupon.view.CommonCouponPagerFragment
import com.seldedex.ma2.notification.NautilusFirebaseMessagingService
import com.seldedex.ma2.shop.view.NautilusShopSearchViewFragment
import com.seldedex.ma2.stubs.server.AppVersionEndpoints
import com.seldedex.ma2.stubs.server.NotificationEndpoints
import com.seldedex.ma2.view.top.TopFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seldedex.ma2.R
import com.seldedex.ma2.apputil.AppRunningState
import com.seldedex.ma2.apputil.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class StartTest : AppTest() {

    /**
     * Matches only this app's launcher entry, because the intent is limited to the app's package.
     */
    private val launcher get() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)

    /** Starts the activity that [intent] (the manifest's launcher intent by default) resolves to. */
    private fun launch(intent: Intent = launcher): Activity {
        // Resolving through the package manager exercises the manifest's intent filters rather
        // than a hard-coded class. If nothing resolves, !! throws a NullPointerException here.
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    /**
     * A launch after the first one has finished the onboarding; the first has stored the config
     * values long before (each test starts with an empty store, whose seeding takes seconds here).
     */
    private fun laterLaunch(intent: Intent = launcher): Activity {
        await("the config stored") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") }
        AppSettings.prepare(app)
        // This is the state the first-launch test asserts at its end, so the splash treats this
        // launch as one that comes after the onboarding.
        AppSettings.runningState = AppRunningState.NORMAL_LAUNCH
        return launch(intent)
    }

    /**
     * Gives the fragment the navigation host shows now, or null before navigation settles; callers
     * cast the result and await it.
     */
    private fun shown(main: MainActivity) =
        (main.supportFragmentManager.findFragmentById(R.id.home_main_content_view) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun tabTitles(main: MainActivity): List<String> {
        // Titles are taken in menu order, so the assertion on them also checks the order of the
        // tabs.
        val menu = main.findViewById<BottomNavigationView>(R.id.home_navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun theFirstLaunchRunsTheSurveyAndTheLoginThenShowsTheTabs() {
        val splash = launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)

        // the survey: the attributes and the stub's questions; the required one is answered
        val survey = next(splash, UserAttributeActivity::class.java)
        surveyQuestion(survey.activity).setSelection(2) // 本町店, after the placeholder
        survey.activity.findViewById<Spinner>(R.id.user_gender_spinner_group).setSelection(1)
        sendSurvey(survey.activity)
        // The typed lambda fixes the type of the stub state that is read back below.
        val answers = server.state("enquete_answers") { mutableMapOf<String, Map<Pair<Long, Long>, Map<String, Any?>>>() }
        // Waits for exactly one stored answer set whose (1, 1) entry selected option 2, the index
        // chosen above.
        assertEquals(2L, await("the answer at the stub") { answers.values.singleOrNull()?.get(1L to 1L) }["n_selected_option_id"])
        // Robolectric does not pass the survey's result to the splash by itself, so returnTo
        // delivers it before the login is expected.
        survey.returnTo(splash)

        // the login of the first launch, with a seeded member's card and PIN
        val login = next(splash, com.seldedex.ma2.view.login.LoginActivity::class.java)
        login.activity.findViewById<EditText>(R.id.edit_account_number).setText("2900000000017")
        login.activity.findViewById<EditText>(R.id.edit_pin_code).setText("1234")
        login.activity.findViewById<Button>(R.id.btn_login).performClick()
        await("logged in") { login.activity.isFinishing.takeIf { it } }
        login.returnTo(splash)

        val main = next(splash, MainActivity::class.java).activity
        assertEquals(listOf("ホーム", "クーポン", "店舗検索", "チラシ", "ネットショップ"), tabTitles(main))
        // The first launch ends by switching the stored running state to a normal launch.
        assertEquals(AppRunningState.NORMAL_LAUNCH, AppSettings.runningState)
    }

    @Test
    fun aLaterLaunchGoesStraightToTheTabsAndEachTabOpensItsScreen() {
        val main = next(laterLaunch(), MainActivity::class.java).activity
        await("the top screen") { shown(main) as? TopFragment }
        val bar = main.findViewById<BottomNavigationView>(R.id.home_navigation)
        // Setting selectedItemId goes through the same selection listener as a tap on the bar.
        bar.selectedItemId = MainActivity.nav_graph.dest.tab2
        await("the coupons") { shown(main) as? CommonCouponPagerFragment }
        bar.selectedItemId = MainActivity.nav_graph.dest.tab3
        await("the shop search") { shown(main) as? NautilusShopSearchViewFragment }
        // the last two tabs are web links, opened in the browser
        bar.selectedItemId = MainActivity.nav_graph.dest.tab4
        // A link tab starts an activity with the address as its data, and the shown fragment stays
        // the same.
        assertEquals("https://www.flyer-store.example/store/index.php", shadowOf(main).nextStartedActivity.dataString)
        bar.selectedItemId = MainActivity.nav_graph.dest.tab5
        assertEquals("https://www.online-shop.example/", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aLinkInTheAppsSchemeOpensItsRoute() {
        // The BROWSABLE category and the app's package make the link resolve through the
        // manifest's filter for the app's scheme. The activity it resolves to must then start
        // MainActivity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("ma2app://common_coupon")).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val main = next(laterLaunch(link), MainActivity::class.java).activity
        await("the coupons") { shown(main) as? CommonCouponPagerFragment }
    }

    @Test
    fun aRequiredUpdateShowsADialogThatBlocks() {
        // Raising the stub's minimum above the app's version makes the check demand an update. The
        // finally block restores 1.0.0 because the other tests of this class share the server.
        AppVersionEndpoints.versions(server)["minimum_version"] = "9.0.0"
        try {
            val splash = laterLaunch()
            val dialog = await("the update dialog") { ShadowDialog.getLatestDialog() as? android.app.AlertDialog }
            assertEquals("アプリが更新されています。アプリを引き続きご利用するには、アプリの更新が必要です。", shadowOf(dialog).message.toString())
            assertFalse(shadowOf(dialog).isCancelable)
            // Because the dialog blocks, the splash starts no activity while it is showing.
            assertNull(shadowOf(splash).nextStartedActivity)
        } finally {
            AppVersionEndpoints.versions(server)["minimum_version"] = "1.0.0"
        }
    }

    @Test
    fun aTappedPushOpensTheRouteOfItsCommandAndReportsTheOpen() {
        // the FCM host holds a token: the started app registers the device with it
        ShadowFirebaseMessaging.setToken("fcm-token")
        // Registration runs asynchronously, so the test waits until the stub holds the device
        // before it simulates the push.
        await("the device registered") { NotificationEndpoints.devices(server).takeIf { it.isNotEmpty() } }
        // Calls the messaging service directly with a data-only payload, which is how the service
        // receives a message on a device.
        Robolectric.buildService(NautilusFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender").setData(mapOf("push_id" to "301", "push_id_type" to "1", "version" to "ma2.0",
                "title" to "週末セール", "message" to "全品10%オフ", "cmd_trans" to "common_coupon")).build()
        )
        // single() fails if the push produced no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // Launching the notification's saved content intent works like a tap, and it must lead to
        // the coupon route named by cmd_trans.
        val main = next(laterLaunch(shadowOf(notification.contentIntent).savedIntent), MainActivity::class.java).activity
        await("the coupons") { shown(main) as? CommonCouponPagerFragment }
        // The stub records the open with the push id as a Long.
        assertEquals(301L, await("the open at the stub") { NotificationEndpoints.opened(server).singleOrNull() }["n_push_id"])
    }

    @Test
    fun withNoNetworkTheFirstLaunchShowsTheNetworkError() {
        // With a null active network, ConnectivityManager reports no connection to the app.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch()
        val dialog = await("the network error") { ShadowDialog.getLatestDialog() as? AlertDialog }
        // Reads the title from the AppCompat dialog's title view and compares it with the app's
        // own string resource.
        assertEquals(app.getString(R.string.dialog_network_error_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }
}
