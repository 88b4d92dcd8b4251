/*
 * Hosts a WebView whose page comes from the arguments one of the two factories sets: a plain URL,
 * or a redirect key that redirectorUri turns into the redirect page with the setting's identity.
 * onViewCreated wires the progress bar, the pull-to-refresh and the title callback into the
 * clients, listens for a reload request from the load-error dialog and installs a back callback
 * that walks the page history through goBack. It then restores the saved WebView state, or calls
 * load when there is none; load sets the login cookies first when the option asks for them.
 * onSaveInstanceState keeps the WebView's state, and onDestroyView releases the WebView.
 */
package com.seldedex.ma2.view

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import com.seldedex.ma2.view.in_app_browser.NautilusWebChromeClient
import com.seldedex.ma2.view.in_app_browser.NautilusWebViewClient
import java.lang.ref.WeakReference

/**
 * The in-app browser: a WebView that opens a web page, or the redirect page of a redirect key with
 * the user's identity. A pull reloads the page, a load error offers a reload, and back goes back
 * through the page's history first.
 */
class NautilusInAppBrowserFragment : Fragment() {

    /**
     * Each factory stores one of ARGS_URL and ARGS_REDIRECT_KEY, and pageUri tries the URL first.
     */
    companion object {
        private const val ARGS_URL = "ARGS_URL"
        private const val ARGS_REDIRECT_KEY = "ARGS_REDIRECT_KEY"
        private const val ARGS_SETTING = "ARGS_SETTING"
        private const val ARGS_OPTION = "ARGS_OPTION"

        /**
         * The fragment-result key under which the load-error dialog asks for a reload.
         */
        internal const val REQUEST_RELOAD_ERROR_DIALOG = "REQUEST_RELOAD_ERROR_DIALOG"

        @JvmStatic
        fun newInstanceForWebPage(
            uri: Uri,
            nautilusInAppBrowserSetting: NautilusInAppBrowserSetting,
            option: NautilusInAppBrowserOption
        ): NautilusInAppBrowserFragment = NautilusInAppBrowserFragment().apply {
            // The URI is stored as its string and parsed again by pageUri; setting and option are
            // read back as Serializable by the properties below.
            arguments = bundleOf(
                ARGS_URL to uri.toString(),
                ARGS_SETTING to nautilusInAppBrowserSetting,
                ARGS_OPTION to option
            )
        }

        @JvmStatic
        fun newInstanceForRedirector(
            redirectKey: String,
            nautilusInAppBrowserSetting: NautilusInAppBrowserSetting,
            option: NautilusInAppBrowserOption
        ): NautilusInAppBrowserFragment = NautilusInAppBrowserFragment().apply {
            // With no ARGS_URL stored here, pageUri falls back to redirectorUri of this key.
            arguments = bundleOf(
                ARGS_REDIRECT_KEY to redirectKey,
                ARGS_SETTING to nautilusInAppBrowserSetting,
                ARGS_OPTION to option
            )
        }

        /**
         * The redirect page of [redirectKey], with the identity of [setting] as query parameters.
         */
        internal fun redirectorUri(redirectKey: String, setting: NautilusInAppBrowserSetting): Uri =
            Uri.parse(NautilusView.config.inAppBrowserRedirectorUrl).buildUpon()
                .appendQueryParameter("redirect_key", redirectKey)
                .apply {
                    // Each identity parameter is added only when it is set; for example key k, pId
                    // p1, no cId and appName A give ?redirect_key=k&pid=p1&app_name=A.
                    setting.pId?.let { appendQueryParameter("pid", it) }
                    setting.cId?.let { appendQueryParameter("cid", it) }
                    setting.appName?.let { appendQueryParameter("app_name", it) }
                }
                .build()
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView, so goBack and setLoginCookie find nothing
     * outside the view's lifetime.
     */
    private var webView: WebView? = null

    /**
     * Held here because the chrome client keeps it only weakly.
     */
    private var progressConsumer: Consumer<Int>? = null

    /**
     * Read from the arguments on each access; a missing entry gives a default setting.
     */
    private val setting: NautilusInAppBrowserSetting
        get() = BundleCompat.getSerializable(requireArguments(), ARGS_SETTING, NautilusInAppBrowserSetting::class.java)
            ?: NautilusInAppBrowserSetting()

    /**
     * Without a stored option, the login cookie stays off.
     */
    private val option: NautilusInAppBrowserOption
        get() = BundleCompat.getSerializable(requireArguments(), ARGS_OPTION, NautilusInAppBrowserOption::class.java)
            ?: NautilusInAppBrowserOption(title = null, enableLoginCookie = false)

    /**
     * The page this fragment opens.
     */
    internal val pageUri: Uri
        get() = requireArguments().getString(ARGS_URL)?.let { Uri.parse(it) }
            ?: redirectorUri(requireArguments().getString(ARGS_REDIRECT_KEY).orEmpty(), setting)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nautilus_in_app_browser, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = view.findViewById<ProgressBar>(R.id.ma2_in_app_browser_progress)
        val refresher = view.findViewById<SwipeRefreshLayout>(R.id.ma2_in_app_browser_refresher)
        val webView = view.findViewById<WebView>(R.id.ma2_in_app_browser_web_view)
        this.webView = webView

        val consumer = Consumer<Int> { progress.progress = it }
        progressConsumer = consumer
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The client holds the progress bar and the refresher only weakly; page titles reach the
        // host only when it is a NautilusInAppBrowserActivity, so inside another activity they are
        // dropped.
        webView.webViewClient = NautilusWebViewClient(WeakReference(progress), WeakReference(refresher)) { title ->
            (activity as? NautilusInAppBrowserActivity)?.onPageTitleChanged(title)
        }
        webView.webChromeClient = NautilusWebChromeClient(WeakReference(consumer))
        // A pull reloads the page now shown, which may be a later page than pageUri.
        refresher.setOnRefreshListener { webView.reload() }

        // The load-error dialog is shown on the activity's fragment manager and answers there.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            REQUEST_RELOAD_ERROR_DIALOG, viewLifecycleOwner
        ) { _, _ -> webView.reload() }

        // Tied to viewLifecycleOwner, so the callback goes away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With no history left, the callback turns itself off and re-dispatches back so
                // that the next handler or the activity's default acts; without that,
                // onBackPressed would land in this callback again. It turns itself back on so that
                // later presses try the history first.
                if (!goBack()) {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })

        // A fresh load happens only when there is no saved state or restoreState restored nothing,
        // since restoreState returns null in that case.
        if (savedInstanceState?.let { webView.restoreState(it) } == null) {
            load(webView)
        }
    }

    private fun load(webView: WebView) {
        val uri = pageUri
        // The cookies are set before loadUrl so that the first request already carries them.
        if (option.enableLoginCookie) {
            setLoginCookie(uri, setting)
        }
        webView.loadUrl(uri.toString())
    }

    /**
     * Hands the user's identity to the site of [uri] as cookies.
     */
    private fun setLoginCookie(uri: Uri, setting: NautilusInAppBrowserSetting) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are allowed per WebView, so this step runs only while the WebView
        // exists.
        webView?.let { cookieManager.setAcceptThirdPartyCookies(it, true) }
        // The cookies are set for the page's own URL with path=/, so every path of that host gets
        // them; a null pId or cId sets no cookie for it.
        setting.pId?.let { cookieManager.setCookie(uri.toString(), "pid=$it; path=/") }
        setting.cId?.let { cookieManager.setCookie(uri.toString(), "cid=$it; path=/") }
        cookieManager.flush()
    }

    /**
     * Goes back one page when the page has history; false when it has none.
     */
    internal fun goBack(): Boolean {
        val webView = webView ?: return false
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The WebView's back-forward state goes into the fragment's bundle, where onViewCreated
        // restores it.
        webView?.saveState(outState)
    }

    override fun onDestroyView() {
        // The WebView is destroyed before the superclass call and the fields are cleared, so
        // goBack returns false once the view is gone.
        webView?.destroy()
        webView = null
        progressConsumer = null
        super.onDestroyView()
    }
}
