/*
 * Tests the app's Other menu under Robolectric with MAApplication: the survey it opens, that
 * survey's failure path, and where each menu entry leads. The survey test first fills the
 * onboarding survey and waits for the StubServer to hold the attributes, then reopens the survey
 * from the menu to check that the saved answers come back and that changing only the gender leaves
 * the birthday stored. The entry test taps each row from 1 on except the terms of use, collecting
 * the started activity's class or the data address, then checks the terms of use inside the
 * navigation host.
 */
package com.seldedex.ma2.view.other

import android.content.DialogInterface
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.UserAttributeActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.notification_ui.view.NautilusNotificationListViewActivity
import com.seldedex.ma2.shop.view.NautilusFavoriteShopActivity
import com.seldedex.ma2.stubs.server.UserInfoEndpoints
import com.seldedex.ma2.view.login.LoginActivity
import com.seldedex.ma2.view.search.SearchShopActivity
import com.seldedex.ma2.view.termofuse.TermsOfUseFragment
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class OtherTest : AppTest() {

    /**
     * Creates and binds a view holder for the position outside the RecyclerView's own layout, then
     * clicks its item view, so any row can be tapped whether or not it is on screen; view type 0
     * is used for every position.
     */
    private fun tap(other: OtherActivity, position: Int) {
        val list = other.findViewById<RecyclerView>(R.id.rv_other_list)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()
    }

    /** The survey as the Other menu's アンケート opens it. */
    private fun openSurvey(): UserAttributeActivity {
        val other = Robolectric.buildActivity(OtherActivity::class.java, OtherActivity.createIntent(app)).setup().get()
        // In the entry test's expected list, positions 1 to 6 and 8, 9 map in order to the first
        // eight entries, so position 10 lands on UserAttributeActivity.
        tap(other, 10)
        return Robolectric.buildActivity(UserAttributeActivity::class.java, await("the survey started") { shadowOf(other).nextStartedActivity }).setup().get()
    }

    @Test
    fun theSurveyReopenedShowsTheSavedAnswersAndASendWithOneChangeKeepsTheBirthday() {
        await("the SDK started") { app.isInitialized().get().takeIf { it } }
        // the onboarding's survey: 1987年11月, 京都府 and the stub's question
        val onboarding = Robolectric.buildActivity(UserAttributeActivity::class.java, UserAttributeActivity.createOnBoardingIntent(app)).setup().get()
        surveyQuestion(onboarding).setSelection(2) // 本町店, after the placeholder
        onboarding.findViewById<TextView>(R.id.user_birthday_picker_group).performClick()
        val picker = await("the month picker") { ShadowDialog.getLatestDialog() as? AlertDialog }
        picker.findViewById<NumberPicker>(R.id.pickerYear)!!.value = 1987
        picker.findViewById<NumberPicker>(R.id.pickerMonth)!!.value = 11
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the birthday picked") { onboarding.findViewById<TextView>(R.id.user_birthday_picker_group).text.toString().takeIf { it == "1987年11月" } }
        onboarding.findViewById<Spinner>(R.id.user_gender_spinner_group).setSelection(1) // 男性
        onboarding.findViewById<Spinner>(R.id.user_prefecture_spinner_group).setSelection(2) // 京都府
        sendSurvey(onboarding)
        // The StubServer's member_attributes map, read to see what each send stored; singleOrNull
        // waits for exactly one member entry.
        val attributes = server.state("member_attributes") { ConcurrentHashMap<String, MutableMap<String, Any?>>() }
        // The picker's year 1987 and month 11 are stored as the first of that month.
        assertEquals("1987/11/01", await("the birthday at the stub") { attributes.values.singleOrNull()?.get("birthday") })

        val survey = openSurvey()
        assertEquals("本町店", surveyQuestion(survey).selectedItem)
        assertEquals("1987年11月", survey.findViewById<TextView>(R.id.user_birthday_picker_group).text.toString())
        assertEquals("京都府", survey.findViewById<Spinner>(R.id.user_prefecture_spinner_group).selectedItem)
        survey.findViewById<Spinner>(R.id.user_gender_spinner_group).setSelection(2) // 女性
        sendSurvey(survey)
        // Waits until the single entry's gender differs from 1L, the value the first send left,
        // since the numbers come back as Long.
        val stored = await("the new gender at the stub") { attributes.values.single().takeIf { it["gender"] != 1L } }
        // Gender becomes 2 while birthday stays 1987/11/01, though this send changed only the
        // gender spinner.
        assertEquals(2L to "1987/11/01", stored["gender"] to stored["birthday"])
    }

    @Test
    fun aSurveyThatCannotBeLoadedSaysSoAndCloses() {
        await("the SDK started") { app.isInitialized().get().takeIf { it } }
        // Replaces the get_member_attribute handler with a 500 failure carrying E500; the finally
        // block re-registers the user-info endpoints so later tests see working ones.
        server.post("get_member_attribute") { it.fail(500, "E500", "down") }
        try {
            val survey = openSurvey()
            val dialog = await("the load failure") { ShadowDialog.getLatestDialog() as? AlertDialog }
            assertEquals("アンケートの取得に失敗しました", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            await("the survey closed") { survey.isFinishing.takeIf { it } }
        } finally {
            UserInfoEndpoints.register(server)
        }
    }

    @Test
    fun eachEntryOpensItsScreen() {
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") } // so that no activation outlives the test
        val other = Robolectric.buildActivity(OtherActivity::class.java, OtherActivity.createIntent(app)).setup().get()

        // The terms of use open inside the activity's navigation host rather than as a new
        // activity, so this row is left out of the loop and checked at the end.
        val termsOfUse = 7
        val opened = (1 until other.findViewById<RecyclerView>(R.id.rv_other_list).adapter!!.itemCount).filter { it != termsOfUse }.map { position ->
            tap(other, position)
            // Activity intents yield their class name; intents without a component, the browser
            // addresses, yield their data string.
            await("entry $position started") { shadowOf(other).nextStartedActivity }.let { it.component?.className ?: it.dataString }
        }
        assertEquals(listOf(
            NautilusFavoriteShopActivity::class.java.name, SearchShopActivity::class.java.name,
            NautilusNotificationListViewActivity::class.java.name, "https://www.shop.example/", "https://www.shop.example/reform/",
            LoginActivity::class.java.name, other.getString(R.string.ayahadio_privacy_policy_url),
            other.getString(R.string.ayahadio_contact_url), UserAttributeActivity::class.java.name, OssLicensesMenuActivity::class.java.name,
        ), opened)

        tap(other, termsOfUse)
        val host = other.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        await("the terms of use") { host.childFragmentManager.primaryNavigationFragment as? TermsOfUseFragment }
    }
}
