/*
 * Shows an alert with a title, a message and one button, whose texts come from the arguments
 * Bundle that newInstance fills. Pressing the button or cancelling the dialog each notify the
 * optional dismiss listener once. When the button is pressed, the listener runs before the dialog
 * is dismissed. The owner must set the listener after creating the dialog and set it again after
 * recreation.
 */
package com.seldedex.ma2.lottery_ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * くじ詳細画面表示不可時に表示するDialogFragment
 */
class NautilusLotteryDetailErrorDialogFragment : DialogFragment() {
    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE_TEXT = "message"
        private const val ARG_BUTTON_TEXT = "buttonText"

        /**
         * Texts go into the arguments Bundle so the fragment manager can restore them when it
         * recreates the dialog.
         */
        fun newInstance(title: String, message: String, buttonText: String): NautilusLotteryDetailErrorDialogFragment =
            NautilusLotteryDetailErrorDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE_TEXT, message)
                    putString(ARG_BUTTON_TEXT, buttonText)
                }
            }
    }

    interface OnDismissListener {
        fun onDismissDialog()
    }

    /**
     * Not saved in the arguments: after recreation it is null until the owner sets it again.
     */
    private var onDismissListener: OnDismissListener? = null

    fun setOnDismissListener(listener: OnDismissListener?) {
        onDismissListener = listener
    }

    /**
     * requireActivity throws if the fragment is not attached. Texts missing from the arguments
     * come through as null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(arguments?.getString(ARG_TITLE))
            .setMessage(arguments?.getString(ARG_MESSAGE_TEXT))
            .setCancelable(true)
            .setPositiveButton(arguments?.getString(ARG_BUTTON_TEXT)) { _, _ ->
                onDismissListener?.onDismissDialog()
                dismiss()
            }
            .create()

    /**
     * Back press and other cancels reach this method rather than the button handler, so the
     * listener hears of them here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissListener?.onDismissDialog()
    }
}
