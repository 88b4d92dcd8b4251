/*
 * Checks that NautilusErrorDialogFragment, built through buildNautilusErrorDialogFragment, shows
 * its title, message and button label in an AlertDialog and that tapping the button goes through
 * dismiss. A subclass overrides dismiss to also finish the host activity, so the activity's
 * isFinishing flag proves the button path reached dismiss rather than only hiding the dialog.
 */
package com.seldedex.ma2.view

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
class NautilusErrorDialogFragmentTest {

    /** As the app's update-failure dialog: closing it finishes the activity. */
    class FinishingDialog : NautilusErrorDialogFragment() {
        /**
         * super.dismiss runs first so the fragment is removed before the activity begins
         * finishing.
         */
        override fun dismiss() {
            super.dismiss()
            requireActivity().finish()
        }
    }

    @Test
    fun showsItsTextsAndItsButtonClosesThroughDismiss() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        FinishingDialog().buildNautilusErrorDialogFragment(title = "Update check failed", message = "Try again later", buttonTitle = "Quit")
            .show(activity.supportFragmentManager, "ERROR")
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Update check failed", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Try again later", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Quit", button.text.toString())

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tag given to show is gone once the dismissal has been processed on the looper.
        assertNull(activity.supportFragmentManager.findFragmentByTag("ERROR"))
        assertTrue(activity.isFinishing)
    }
}
