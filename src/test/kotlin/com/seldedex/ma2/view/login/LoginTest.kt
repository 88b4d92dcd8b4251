/*
 * Drives the login screen end to end under Robolectric with MAApplication, using AppTest's await
 * and next helpers to wait for asynchronous results. The first test tries a wrong PIN and an
 * unknown card, reading each error dialog, then logs in by birthday and checks the stored card
 * number and the top screen's card. The second goes from the top screen's non-member button
 * through the registration link and agreement to a new card, then returns to the top screen. card
 * reads the points text and decodes the barcode bitmap with ZXing's CodaBarReader, so the image
 * itself is checked.
 */
package com.seldedex.ma2.view.login

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.CodaBarReader
import com.seldedex.ma2.R
import com.seldedex.ma2.app.AppTest
import com.seldedex.ma2.app.MAApplication
import com.seldedex.ma2.app.MainActivity
import com.seldedex.ma2.apputil.AppSettings
import com.seldedex.ma2.config.NautilusConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MAApplication::class)
class LoginTest : AppTest() {

    /**
     * Fills all three fields every time, so an empty default clears whatever the previous attempt
     * left there.
     */
    private fun Activity.logIn(card: String, pin: String = "", birthday: String = "") {
        findViewById<EditText>(R.id.edit_account_number).setText(card)
        findViewById<EditText>(R.id.edit_pin_code).setText(pin)
        findViewById<EditText>(R.id.edit_birthday).setText(birthday)
        findViewById<Button>(R.id.btn_login).performClick()
    }

    /** The member card of the top screen: its points, and the number that its barcode image encodes. */
    private fun card(main: MainActivity): Pair<String, String> {
        // ifEmpty turns an empty text into null, which these await calls treat as not ready yet,
        // so the wait lasts until the points are filled in.
        val points = await("the points") { main.findViewById<TextView>(R.id.text_ayaka_point)?.text?.toString()?.ifEmpty { null } }
        val bitmap = await("the barcode") { (main.findViewById<ImageView>(R.id.img_point_barcode).drawable as? BitmapDrawable)?.bitmap }
        // getPixels copies the bitmap row by row into an ARGB array of width times height, the
        // layout RGBLuminanceSource reads.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return points to CodaBarReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun aWrongPinOrAnUnknownCardShowsTheErrorAndTheBirthdayOpensTheTopScreenWithTheCard() {
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") } // MainActivity's tabs
        val login = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.createIntent(app)).setup().get()
        login.logIn("2900000000017", pin = "0000")
        val dialog = await("the error dialog") { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("PIN or birthday does not match", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.dismiss()
        login.logIn("2900000000999", pin = "1234")
        // The identity check skips the first dialog, which getLatestDialog keeps returning until
        // the new one appears.
        val unknown = await("the unknown card's dialog") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it !== dialog } }
        assertEquals("unknown member number", unknown.findViewById<TextView>(android.R.id.message)!!.text.toString())
        unknown.dismiss()

        login.logIn("2900000000017", birthday = "19900401")
        val main = next(login, MainActivity::class.java).activity
        assertEquals("2900000000017", AppSettings.loadUserCardNumber())
        // The points text, with a thousands separator, and the decoded barcode must both match the
        // card that logged in.
        assertEquals("1,250" to "2900000000017", card(main))
    }

    @Test
    fun registrationFromTheLoginLinkIssuesACardThatTheTopScreenLogsIn() {
        await("the SDK started") { app.isInitialized().get().takeIf { it } }
        await("the config activated") { NautilusConfig.getValueForKey("app_tab_bar_item_1_screen") }
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
        await("the top screen") { main.findViewById<Button>(R.id.btn_card_non_member) }.performClick()
        val login = next(main, LoginActivity::class.java)
        val link = login.activity.findViewById<TextView>(R.id.text_do_not_have_account_description)
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        await("the agreement") { login.activity.findViewById<Button>(R.id.member_ship_agreement_button) }.performClick()
        val register = await("the registration") { login.activity.findViewById<Button>(R.id.btn_new_registration) }
        login.activity.findViewById<EditText>(R.id.edit_pin_code).setText("4321")
        register.performClick()
        // takeIf keeps the wait going until registration has made the login activity finish.
        await("registered") { login.activity.isFinishing.takeIf { it } }
        login.returnTo(main)

        val number = AppSettings.loadUserCardNumber()!!
        // A newly issued card shows 0 points, and its barcode must encode the number the app
        // stored.
        assertEquals("0" to number, card(main))
    }
}
