/*
 * Tests NautilusWebHelper.launchUrl for its two browse types and the in-app browser's reaction to
 * a page load error. Each test gets a fresh StubServer and a plain host activity in setUp, and
 * tearDown stops the server. For WEB_VIEW the helper must start NautilusInAppBrowserActivity,
 * which openInAppBrowser builds from the recorded intent; for CHROME_CUSTOM_TABS it must fire a
 * VIEW intent with the same Uri. The error test feeds a hand-built request and error straight into
 * the WebView's client and drives the dialog that follows.
 */
package com.seldedex.ma2.view.browser

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.view.R
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NautilusWebHelperTest {

    private lateinit var server: StubServer
    private lateinit var host: AppCompatActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Runs after every test, pass or fail, so each StubServer started in setUp is stopped.
     */
    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens [uri] with WEB_VIEW and launches the in-app browser that it asks for. */
    private fun openInAppBrowser(uri: Uri): NautilusInAppBrowserActivity {
        NautilusWebHelper.launchUrl(host, uri, URLBrowseType.WEB_VIEW)
        // nextStartedActivity takes the oldest intent the host started, and is null if none was
        // started.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(NautilusInAppBrowserActivity::class.java.name, intent.component?.className)
        // Robolectric does not launch activities from startActivity, so the test builds it from
        // the recorded intent.
        return Robolectric.buildActivity(NautilusInAppBrowserActivity::class.java, intent).setup().get()
            .also { idle() }
    }

    @Test
    fun webViewOpensTheStubPageInTheInAppBrowser() {
        val uri = Uri.parse("${server.url}/web/welcome.html")
        val browser = openInAppBrowser(uri)
        val webView = browser.findViewById<WebView>(R.id.ma2_in_app_browser_web_view)
        assertEquals(uri.toString(), shadowOf(webView).lastLoadedUrl)
        // The page is fetched again through NetworkUtil's client because the shadow WebView only
        // records the address and renders nothing.
        val page = NetworkUtil.okHttpClient().newCall(Request.Builder().url(uri.toString()).build()).execute()
            .use { it.body!!.string() }
        assertTrue(page, page.contains("<title>Welcome</title>"))
    }

    @Test
    fun customTabsFiresTheViewIntent() {
        val uri = Uri.parse("${server.url}/web/welcome.html")
        NautilusWebHelper.launchUrl(host, uri, URLBrowseType.CHROME_CUSTOM_TABS)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(uri, intent.data)
    }

    @Test
    fun aLoadErrorOffersAReloadThatReloadsThePage() {
        val uri = Uri.parse("${server.url}/web/missing.html")
        val browser = openInAppBrowser(uri)
        val webView = browser.findViewById<WebView>(R.id.ma2_in_app_browser_web_view)
        // A minimal main-frame GET for the page's Uri, built by hand because the shadow WebView
        // never loads anything itself.
        val request = object : WebResourceRequest {
            override fun getUrl() = uri
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // Calls the client the browser installed on the WebView directly, as a real load failure
        // would.
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val reload = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("再読み込み", reload.text.toString())
        reload.performClick()
        idle()
        // The shadow counts reload calls, so 1 means the dialog's button reloaded the page exactly
        // once.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }
}
