/*
 * Handles a coroutine failure while sending user attributes. It re-enables the register button,
 * logs the exception when the Plank level permits, and shows a non-cancelable dialog saying the
 * send failed, with OK and dismiss listeners.
 */
package com.seldedex.ma2.app

import androidx.appcompat.app.AlertDialog
import com.seldedex.ma2.tools.logging.LogLevel
import com.seldedex.ma2.tools.logging.Plank
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import timber.log.Timber

/**
 * アンケート送信失敗時における例外処理.
 */
internal class SendUserAttributeExceptionHandler(
	private val activity: UserAttributeActivity
) : AbstractCoroutineContextElement(
	CoroutineExceptionHandler
), CoroutineExceptionHandler {

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		// The button is re-enabled before anything else so the user can send again after closing
		// the dialog.
		activity.binding.registerUserAttributeButton.isEnabled = true
		if (LogLevel.Error.canLogging(Plank.logLevel)) {
			Timber.e(exception)
		}
		val dialog = AlertDialog.Builder(activity)
			.setMessage("アンケートの送信に失敗しました")
			.setPositiveButton("OK", SendUserAttributeOkListener)
			.setOnDismissListener(SendUserAttributeDismissListener(activity))
			.setCancelable(false)
			.create()

		dialog.show()
	}
}
