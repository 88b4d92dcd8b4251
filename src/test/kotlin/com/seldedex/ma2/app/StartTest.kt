package com.seldedex.ma2.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seldedex.ma2.R
import com.seldedex.ma2.apputil.AppRunningState
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.view.NautilusSpinnerGroup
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

    /** Starts the activity that the manifest's launcher intent resolves to. */
    private fun launch(): Activity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    private fun tabTitles(main: MainActivity): List<String> {
        val menu = main.findViewById<BottomNavigationView>(R.id.home_navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun theFirstLaunchRunsTheSurveyAndTheLoginThenShowsTheTabs() {
        val splash = launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)

        // the survey: the attributes and the stub's questions; the required one is answered
        val survey = next(splash, UserAttributeActivity::class.java)
        val question = await("the stub's questions") {
            survey.activity.window.decorView.all(NautilusSpinnerGroup::class.java).singleOrNull { it.spinnerGroupTitle == "よく利用する店舗" }
        }
        question.all(Spinner::class.java).single().setSelection(2) // 本町店, after the placeholder
        survey.activity.findViewById<Spinner>(R.id.user_gender_spinner_group).setSelection(1)
        survey.activity.findViewById<Button>(R.id.register_user_attribute_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // 回答する
        await("the survey closed") { survey.activity.isFinishing.takeIf { it } }
        val answers = server.state("enquete_answers") { mutableMapOf<String, Map<Pair<Long, Long>, Map<String, Any?>>>() }
        assertEquals(2L, await("the answer at the stub") { answers.values.singleOrNull()?.get(1L to 1L) }["n_selected_option_id"])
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
        assertEquals(AppRunningState.NORMAL_LAUNCH, AppSettings.runningState)
    }
}
