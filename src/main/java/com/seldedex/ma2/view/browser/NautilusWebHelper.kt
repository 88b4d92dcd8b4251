package com.seldedex.ma2.view.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserActivity
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserOption
import com.seldedex.ma2.view.in_app_browser.NautilusInAppBrowserSetting

object NautilusWebHelper {
    /**
     * Opens [uri] in the in-app browser (with no identity or cookies) or in a Custom Tab, as [type]
     * says. From a context that is not an activity, the screen opens in a new task.
     */
    fun launchUrl(context: Context, uri: Uri, type: URLBrowseType) {
        when (type) {
            URLBrowseType.WEB_VIEW -> {
                val intent = NautilusInAppBrowserActivity.createIntentForWebPage(
                    context,
                    uri,
                    NautilusInAppBrowserSetting(),
                    NautilusInAppBrowserOption(title = null, enableLoginCookie = false)
                )
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            URLBrowseType.CHROME_CUSTOM_TABS -> {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                if (context !is Activity) customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                customTabsIntent.launchUrl(context, uri)
            }
        }
    }
}
