package com.seldedex.ma2.view

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * An error dialog with a title, a message and one button that closes it through [dismiss], so a
 * subclass that overrides [dismiss] acts on the button (for example, to finish its activity).
 * Make one with [newInstance], or fill a subclass with [buildNautilusErrorDialogFragment].
 */
open class NautilusErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARGS_TITLE))
            .setMessage(args.getString(ARGS_MESSAGE))
            .setPositiveButton(args.getString(ARGS_BUTTON_TITLE)) { _, _ -> dismiss() }
            .create()
    }

    companion object {
        internal const val ARGS_TITLE = "ARGS_TITLE"
        internal const val ARGS_MESSAGE = "ARGS_MESSAGE"
        internal const val ARGS_BUTTON_TITLE = "ARGS_BUTTON_TITLE"

        @JvmStatic
        fun newInstance(title: String, message: String, closeButtonText: String): NautilusErrorDialogFragment =
            buildNautilusErrorDialogFragment(NautilusErrorDialogFragment(), title, message, closeButtonText)
    }
}

/**
 * Sets the title, message and button text of [fragment] and returns it.
 */
fun <T : NautilusErrorDialogFragment> buildNautilusErrorDialogFragment(
    fragment: T,
    title: String,
    message: String,
    buttonTitle: String
): T = fragment.apply {
    arguments = bundleOf(
        NautilusErrorDialogFragment.ARGS_TITLE to title,
        NautilusErrorDialogFragment.ARGS_MESSAGE to message,
        NautilusErrorDialogFragment.ARGS_BUTTON_TITLE to buttonTitle
    )
}

/**
 * The same as [buildNautilusErrorDialogFragment] with the fragment as the receiver.
 */
@JvmName("buildNautilusErrorDialogFragmentOn")
fun <T : NautilusErrorDialogFragment> T.buildNautilusErrorDialogFragment(
    title: String,
    message: String,
    buttonTitle: String
): T = buildNautilusErrorDialogFragment(this, title, message, buttonTitle)
