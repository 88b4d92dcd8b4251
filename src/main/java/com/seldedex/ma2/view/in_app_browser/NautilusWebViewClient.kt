package com.seldedex.ma2.view.in_app_browser

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import com.seldedex.ma2.view.NautilusErrorDialogFragment
import com.seldedex.ma2.view.NautilusView
import com.seldedex.ma2.view.R
import com.seldedex.ma2.view.ktx.ActivityUtils
import java.lang.ref.WeakReference

/**
 * Progress bar and refresher are held weakly; after either is collected, its updates are skipped.
 */
internal open class NautilusWebViewClient @JvmOverloads constructor(
    private val progressRef: WeakReference<ProgressBar>,
    private val refresherRef: WeakReference<SwipeRefreshLayout>,
    private val onTitleChanged: ((String?) -> Unit)? = null
) : WebViewClientCompat() {
    /**
     * Enables the up button while the page or the activity can go back.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        val activity = view?.context as? AppCompatActivity

        if (view == null || activity == null) {
            super.doUpdateVisitedHistory(view, url, isReload)

            return
        }

        (activity.supportActionBar?.apply {
            // The activity's own back stack also counts, so the up button stays on the first page
            // when the activity can still go back.
            val canGoBack = view.canGoBack() || ActivityUtils.canGoBack(activity)

            setDisplayHomeAsUpEnabled(canGoBack)
        })
    }

    /**
     * Asks the user whether form data should be posted again.
     *
     * @param view the host who received the request.
     * @param dontResend if sent, host should use this to cancel the request.
     * @param resend if sent, host should use this to resend the request.
     */
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        val context = view?.context

        if (context == null) {
            return super.onFormResubmission(view, dontResend, resend)
        }

        context
            .let { it: Context ->
                AlertDialog.Builder(it)
                    .setMessage(NautilusView.config.inAppBrowserConfirmDialogRepostMessage)
                    .setNegativeButton(NautilusView.config.generalCancel) { _, _ -> dontResend?.sendToTarget() }
                    .setOnCancelListener { dontResend?.sendToTarget() }
                    .setOnDismissListener {
                        // Runs however the dialog closes, so the indicators are reset whether the
                        // post is resent or not.
                        progressRef.get()?.apply {
                            visibility = View.GONE
                            progress = 0
                        }
                        refresherRef.get()?.isRefreshing = false
                    }
                    .setPositiveButton(NautilusView.config.generalOk) { _, _ -> resend?.sendToTarget() }
                    .setTitle(NautilusView.config.inAppBrowserConfirmDialogRepostTitle)
                    .create()
            }
            .show()
    }

    /**
     * Shows the progress bar when a page starts loading.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        progressRef.get()?.let { it.visibility = View.VISIBLE }
    }

    /**
     * Hides the progress indicators and reports the page title, or the URL when there is none.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        progressRef.get()?.let {
            it.visibility = View.GONE
            it.progress = 0
        }
        refresherRef.get()?.let { it.isRefreshing = false }

        // Falls back to the URL when the page has no title; null is passed on if both are null.
        val title = view?.title ?: url

        onTitleChanged?.invoke(title)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceErrorCompat) {
        val context = view.context

        // Errors are only reported when the host is an AppCompatActivity.
        if (context !is AppCompatActivity || !request.isForMainFrame) {
            return
        }

        // Only one reload dialog is shown at a time, so several failing resources don't stack
        // dialogs.
        if (context.supportFragmentManager.findFragmentByTag(ReloadableErrorDialog.TAG) != null) {
            return
        }

        ReloadableErrorDialog.newInstance(
            "REQUEST_RELOAD_ERROR_DIALOG",
            NautilusView.config.generalClose,
            NautilusView.config.generalReload,
            NautilusView.config.inAppBrowserErrorDialogLoadMessage,
            NautilusView.config.inAppBrowserErrorDialogLoadTitle
        ).show(context.supportFragmentManager, ReloadableErrorDialog.TAG)
    }

    /**
     * Opens non-network URLs (mailto, tel and the schemes listed in ma2_query_url_schemes)
     * with another app, showing an error dialog when that is not possible.
     *
     * @return True if the URL is handled here.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // http and https URLs are left to the WebView.
        if (URLUtil.isNetworkUrl(url)) {
            return super.shouldOverrideUrlLoading(view, url)
        }

        val context = view?.context

        if (context !is AppCompatActivity) {
            return super.shouldOverrideUrlLoading(view, url)
        }

        // A null URL or a URI without a scheme throws on !! and ends up as null, which shows the
        // invalid-scheme dialog.
        val intent: Intent? = runCatching {
            val uri = url!!.toUri()
            val scheme = uri.scheme!!.lowercase()

            // The colon is appended to match the WebView constants, e.g. "MAILTO:x" gives scheme
            // "mailto" and key "mailto:", which opens ACTION_SENDTO.
            when ("$scheme:") {
                /* utility API */
                WebView.SCHEME_MAILTO -> Intent(Intent.ACTION_SENDTO, uri)
                WebView.SCHEME_TEL -> Intent(Intent.ACTION_DIAL, uri)
                /* custom Intent */
                else -> {
                    val array = context.resources.getStringArray(R.array.ma2_query_url_schemes)
                    // Other schemes open only when listed in ma2_query_url_schemes, compared
                    // ignoring case.
                    val isIgnorable = array.any { it.equals(scheme, ignoreCase = true) }

                    if (isIgnorable) {
                        Intent(Intent.ACTION_VIEW, uri)
                    } else {
                        null
                    }
                }
            }
        }.getOrElse { null }

        if (intent == null) {
            NautilusErrorDialogFragment
                .newInstance(
                    NautilusView.config.inAppBrowserErrorDialogInvalidSchemeTitle,
                    NautilusView.config.inAppBrowserErrorDialogInvalidSchemeMessage,
                    NautilusView.config.generalClose
                ).show(context.supportFragmentManager, null)

            // True is returned even on failure, so the WebView never tries to load a non-network
            // URL itself.
            return true
        }

        // If no activity can take the intent, an error dialog is shown instead of crashing.
        runCatching {
            context.startActivity(intent)
        }.onFailure {
            NautilusErrorDialogFragment
                .newInstance(
                    NautilusView.config.inAppBrowserErrorDialogSchemeOpenErrorTitle,
                    NautilusView.config.inAppBrowserErrorDialogSchemeOpenErrorMessage,
                    NautilusView.config.generalClose
                ).show(context.supportFragmentManager, null)
        }

        return true
    }

    /**
     * Delegates to the URL based overload with the request's URL.
     *
     * @return True if the URL is handled here.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return shouldOverrideUrlLoading(view, request.url.toString())
    }
}
