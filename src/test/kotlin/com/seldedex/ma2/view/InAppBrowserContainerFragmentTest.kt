/*
 * Exercises two ways of putting the in-app browser's WebView on screen under Robolectric, reading
 * back the address it was last asked to load through the WebView shadow. One test adds
 * InAppBrowserContainerFragment directly with a path argument for a StubServer page. The other
 * builds NautilusInAppBrowserActivity from createIntentForRedirector and checks the redirect
 * address, its query parameters, the cookie set for it and the action bar title. Both idle the
 * main looper first so queued main-thread work finishes before the checks.
 */
package com.seldedex.ma2.view

import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.seldedex.ma2.stubs.server.StubServer
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppBrowserContainerFragmentTest {

    /**
     * Runs the tasks queued on the main looper so posted view work has finished before any
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun containerShowsThePageOfItsPath() {
        val server = StubServer.start()
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val url = "${server.url}/web/welcome.html"
            val container = InAppBrowserContainerFragment().apply {
                arguments = bundleOf(InAppBrowserContainerFragment.ARGS_PATH to url)
            }
            // commitNow attaches the fragment synchronously, so requireView works right after the
            // idle.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, container).commitNow()
            idle()

            val webView = container.requireView().findViewById<WebView>(R.id.ma2_in_app_browser_web_view)
            assertEquals(url, shadowOf(webView).lastLoadedUrl)
        } finally {
            server.stop()
        }
    }

    @Test
    fun redirectorOpensTheKeyWithTheUsersIdentityAndLoginCookie() {
        val intent = NautilusInAppBrowserActivity.createIntentForRedirector(
            context = RuntimeEnvironment.getApplication(),
            redirectKey = "campaign",
            nautilusInAppBrowserSetting = NautilusInAppBrowserSetting(pId = "P100", cId = "C200", appName = "MA2"),
            option = NautilusInAppBrowserOption(title = "Campaign", enableLoginCookie = true)
        )
        val browser = Robolectric.buildActivity(NautilusInAppBrowserActivity::class.java, intent).setup().get()
        idle()

        val loaded = Uri.parse(shadowOf(browser.findViewById<WebView>(R.id.ma2_in_app_browser_web_view)).lastLoadedUrl)
        assertEquals("/redirect", loaded.path)
        // Each query key is looked up in order and compared by position: redirect_key carries the
        // key, and pid, cid and app_name carry the setting's three fields.
        assertEquals(listOf("campaign", "P100", "C200", "MA2"), listOf("redirect_key", "pid", "cid", "app_name").map { loaded.getQueryParameter(it) })
        assertEquals("pid=P100; cid=C200", CookieManager.getInstance().getCookie(loaded.toString()))
        assertEquals("Campaign", browser.supportActionBar?.title)
    }
}
