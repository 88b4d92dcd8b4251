/*
 * Shows the page's JavaScript alert, confirm and prompt calls as native AlertDialogs and passes
 * loading progress to an optional callback. Each dialog handler uses the default WebChromeClient
 * behaviour when no WebView is given. Otherwise it shows a dialog and returns true, so the script
 * waits until a button or a cancel completes the JsResult. Button labels come from
 * NautilusView.config.
 */
package com.seldedex.ma2.view.in_app_browser

import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.util.Consumer
import com.seldedex.ma2.view.NautilusView
import com.seldedex.ma2.view.ktx.toPx
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The progress callback is held weakly, so this client does not keep its receiver alive. Once the
 * receiver is collected, progress updates are dropped.
 */
internal open class NautilusWebChromeClient(
    private val onProgressChanged: WeakReference<Consumer<Int>>? = null
) : WebChromeClient() {

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) {
            return super.onJsAlert(view, url, message, result)
        }

        // OK confirms the result and a back press or outside touch cancels it, so the script
        // resumes either way.
        AlertDialog.Builder(view.context)
            .setMessage(message)
            .setOnCancelListener { result?.cancel() }
            .setPositiveButton(NautilusView.config.generalOk) { _, _ -> result?.confirm() }
            .create()
            .show()

        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (view == null) {
            return super.onJsConfirm(view, url, message, result)
        }

        // Both the Cancel button and a dialog cancel call cancel, so the script gets false from
        // either. Only OK gives true.
        AlertDialog.Builder(view.context)
            .setMessage(message)
            .setNegativeButton(NautilusView.config.generalCancel) { _, _ -> result?.cancel() }
            .setOnCancelListener { result?.cancel() }
            .setPositiveButton(NautilusView.config.generalOk) { _, _ -> result?.confirm() }
            .create()
            .show()

        return true
    }

    override fun onJsPrompt(
        view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?
    ): Boolean {
        if (view == null) {
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        val context = view.context
        val text = AppCompatEditText(context)
        // A value of 16, converted by toPx for this context and rounded to whole pixels, is used
        // for the left and right margins only.
        val sizePx = 16.toPx(context).roundToInt()
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        params.setMargins(sizePx, 0, sizePx, 0)
        text.layoutParams = params
        text.setText(defaultValue, TextView.BufferType.EDITABLE)

        // The field goes inside a FrameLayout, which applies the MarginLayoutParams set above.
        val layout = FrameLayout(context)

        layout.addView(text)

        // OK sends the field's current text to the script. Both cancel paths send no value.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(NautilusView.config.generalCancel) { _, _ -> result?.cancel() }
            .setOnCancelListener { result?.cancel() }
            .setPositiveButton(NautilusView.config.generalOk) { _, _ -> result?.confirm(text.text?.toString()) }
            .setView(layout)
            .create()
            .show()

        return true
    }

    /**
     * Passes the raw progress value on and drops the view. It does not call super.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        onProgressChanged?.get()?.accept(newProgress)
    }
}
