/*
 * Handles a coroutine failure while the user attribute screen fetches its enquete. It logs the
 * exception through Timber only when the Plank log level allows errors. It then shows a dialog
 * saying the fetch failed, and the OK and dismiss listeners decide what happens next.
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
 * アンケート取得失敗時における例外処理.
 */
internal class OnCreateExceptionHandler(private val activity: UserAttributeActivity
) : AbstractCoroutineContextElement(
	CoroutineExceptionHandler
), CoroutineExceptionHandler {

	override fun handleException(context: CoroutineContext, exception: Throwable) {
		if (LogLevel.Error.canLogging(Plank.logLevel)) {
			Timber.e(exception)
		}
		// Because setCancelable(false) blocks back press and outside touch, only the OK button
		// closes the dialog, and closing it fires the dismiss listener bound to the activity.
		val dialog = AlertDialog.Builder(activity)
			.setMessage("アンケートの取得に失敗しました")
			.setPositiveButton("OK", OnCreateOkListener)
			.setOnDismissListener(OnCreateDismissListener(activity))
			.setCancelable(false)
			.create()

		dialog.show()
	}
}
