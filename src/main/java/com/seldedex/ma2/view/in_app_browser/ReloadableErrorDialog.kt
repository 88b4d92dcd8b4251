/*
 * Shows an error with a dismiss button and a retry button. The retry button closes the dialog and
 * posts an empty fragment result under the request key given to newInstance, so a listener
 * registered for that key can reload. Every text is kept in the arguments bundle, so the dialog
 * can be rebuilt with the same content after recreation.
 */
package com.seldedex.ma2.view.in_app_browser

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

internal class ReloadableErrorDialog : DialogFragment() {
    /**
     * Each text is read back from the arguments set in newInstance. The message and title may be
     * null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString(ARGS_MESSAGE))
            .setNegativeButton(requireArguments().getString(ARGS_TEXT_NEGATIVE), null)
            .setPositiveButton(requireArguments().getString(ARGS_TEXT_POSITIVE)) { _, _ ->
                dismiss()

                // newInstance always stores a non-null key, so this assertion holds for instances
                // built there.
                val key = requireArguments().getString(ARGS_REQUEST_KEY)!!

                setFragmentResult(key, bundleOf())
            }
            .setTitle(requireArguments().getString(ARGS_TITLE))
            .create()
    }

    /**
     * Dismissing on pause means the dialog does not outlast the screen, so a later tag lookup
     * finds no old dialog and a new error can show one again.
     */
    override fun onPause() {
        super.onPause()

        dismiss()
    }

    companion object {
        private const val ARGS_MESSAGE = "ARGS_MESSAGE"
        private const val ARGS_REQUEST_KEY = "ARGS_REQUEST_KEY"
        private const val ARGS_TEXT_NEGATIVE = "ARGS_TEXT_NEGATIVE"
        private const val ARGS_TEXT_POSITIVE = "ARGS_TEXT_POSITIVE"
        private const val ARGS_TITLE = "ARGS_TITLE"

        /**
         * This tag is passed when the dialog is shown, so callers can find it in the fragment
         * manager and avoid showing a second copy.
         */
        @JvmField
        val TAG: String = ReloadableErrorDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(
            requestKey: String,
            textNegative: String,
            textPositive: String,
            message: String? = null,
            title: String? = null
        ) = ReloadableErrorDialog().apply {
            arguments = bundleOf(
                ARGS_MESSAGE to message,
                ARGS_REQUEST_KEY to requestKey,
                ARGS_TEXT_NEGATIVE to textNegative,
                ARGS_TEXT_POSITIVE to textPositive,
                ARGS_TITLE to title
            )
        }
    }
}
