/*
 * Opens the in-app browser either on a plain URL or through a redirect key. Both intent builders
 * put the same setting and option extras plus exactly one of EXTRA_URL or EXTRA_REDIRECT_KEY.
 * onCreate reads them back, builds the matching fragment and puts it in the container. The option
 * is read from the intent again on each access, and it decides the toolbar title both at creation
 * and when the page reports its own title.
 */
package com.seldedex.ma2.view.in_app_browser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.google.android.material.appbar.MaterialToolbar
import com.seldedex.ma2.view.NautilusInAppBrowserFragment
import com.seldedex.ma2.view.R

/**
 * The in-app browser screen: a toolbar over a [NautilusInAppBrowserFragment]. Its title is the
 * option's title, or else the page's own; up goes back through the page's history, then closes.
 */
class NautilusInAppBrowserActivity : AppCompatActivity() {

    /**
     * The keys are private, so these two builders are the only way to fill the extras that
     * onCreate reads.
     */
    companion object {
        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_REDIRECT_KEY = "EXTRA_REDIRECT_KEY"
        private const val EXTRA_SETTING = "EXTRA_SETTING"
        private const val EXTRA_OPTION = "EXTRA_OPTION"

        /**
         * The URI is stored as a string; onCreate parses it back with Uri.parse.
         */
        @JvmStatic
        fun createIntentForWebPage(
            context: Context,
            uri: Uri,
            nautilusInAppBrowserSetting: NautilusInAppBrowserSetting,
            option: NautilusInAppBrowserOption
        ): Intent = Intent(context, NautilusInAppBrowserActivity::class.java)
            .putExtra(EXTRA_URL, uri.toString())
            .putExtra(EXTRA_SETTING, nautilusInAppBrowserSetting)
            .putExtra(EXTRA_OPTION, option)

        /**
         * No EXTRA_URL is set here, so onCreate falls through to the redirector branch.
         */
        @JvmStatic
        fun createIntentForRedirector(
            context: Context,
            redirectKey: String,
            nautilusInAppBrowserSetting: NautilusInAppBrowserSetting,
            option: NautilusInAppBrowserOption
        ): Intent = Intent(context, NautilusInAppBrowserActivity::class.java)
            .putExtra(EXTRA_REDIRECT_KEY, redirectKey)
            .putExtra(EXTRA_SETTING, nautilusInAppBrowserSetting)
            .putExtra(EXTRA_OPTION, option)
    }

    /**
     * A missing or unreadable extra yields an option with no title and no login cookie, so the
     * toolbar then follows the page's own title.
     */
    private val option: NautilusInAppBrowserOption
        get() = IntentCompat.getSerializableExtra(intent, EXTRA_OPTION, NautilusInAppBrowserOption::class.java)
            ?: NautilusInAppBrowserOption(title = null, enableLoginCookie = false)

    /**
     * Null before the first commit has run, or when the container holds some other fragment; as?
     * keeps the cast from throwing.
     */
    private val browserFragment: NautilusInAppBrowserFragment?
        get() = supportFragmentManager.findFragmentById(R.id.ma2_in_app_browser_container) as? NautilusInAppBrowserFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_in_app_browser)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.ma2_in_app_browser_toolbar))
        // A null option title leaves the bar empty until onPageTitleChanged supplies the page's
        // title.
        supportActionBar?.title = option.title.orEmpty()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // After recreation the fragment manager restores the fragment itself; replacing it here
        // would start a new page and lose the restored one.
        if (savedInstanceState == null) {
            val setting = IntentCompat.getSerializableExtra(intent, EXTRA_SETTING, NautilusInAppBrowserSetting::class.java)
                ?: NautilusInAppBrowserSetting()
            val url = intent.getStringExtra(EXTRA_URL)
            // The URL is checked first, so an intent carrying both extras opens the URL.
            val fragment = if (url != null) {
                NautilusInAppBrowserFragment.newInstanceForWebPage(Uri.parse(url), setting, option)
            } else {
                // A missing redirect key becomes an empty string rather than null.
                NautilusInAppBrowserFragment.newInstanceForRedirector(
                    intent.getStringExtra(EXTRA_REDIRECT_KEY).orEmpty(), setting, option
                )
            }
            // The container id is the same one browserFragment looks up, so goBack reaches this
            // fragment.
            supportFragmentManager.beginTransaction()
                .replace(R.id.ma2_in_app_browser_container, fragment)
                .commit()
        }
    }

    /**
     * Shows the page's title when the option gives none.
     */
    internal fun onPageTitleChanged(title: String?) {
        if (option.title == null) {
            supportActionBar?.title = title
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Both a false result and a missing fragment (null) close the screen; only true keeps it
        // open.
        if (browserFragment?.goBack() != true) {
            finish()
        }
        // The up event counts as handled whichever way it went.
        return true
    }
}
