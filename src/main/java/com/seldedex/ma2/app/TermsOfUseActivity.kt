/*
 * Shows the terms-of-use text from a bundled asset in one of two modes, chosen by a boolean intent
 * extra. Onboarding mode hides the Up button and treats Back as abandoning onboarding; normal mode
 * allows Up navigation. The confirm button sends an analytics event and finishes with RESULT_OK,
 * and every resume sends a show event.
 */
package com.seldedex.ma2.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.seldedex.ma2.R
import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.appnavigation.NautilusOnboardingNavigation

class TermsOfUseActivity : AppCompatActivity() {

    /**
     * Read from the intent in onCreate; it is false when the extra is absent, which gives the same
     * behaviour as createIntent.
     */
    private var isOnboarding = false

    companion object {
        private const val TERMS_OF_USE_ASSETS_FILE_NAME = "terms_of_use.txt"
        private const val EXTRA_IS_ONBOARDING = "isOnboarding"
        /**
         * The two factories differ only in this extra, which selects onboarding mode.
         */
        fun createOnboardingIntent(context: Context): Intent {
            return Intent(context, TermsOfUseActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, true)
            }
        }
        fun createIntent(context: Context): Intent {
            return Intent(context, TermsOfUseActivity::class.java).apply {
                putExtra(EXTRA_IS_ONBOARDING, false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // setupIntent
        isOnboarding = intent.getBooleanExtra(EXTRA_IS_ONBOARDING, false)

        // setupActionBar
        supportActionBar?.apply {
            title = resources.getString(R.string.terms_of_use_title)
            setDisplayHomeAsUpEnabled(!isOnboarding)
        }

        // setupTextView
        val termsOfUseTextView =
            findViewById<TextView>(R.id.terms_of_use_text_view)
        // The whole file is read into memory on the main thread. use closes the reader even if
        // reading fails, and a missing asset makes open throw.
        val termsOfUseText =
            assets.open(TERMS_OF_USE_ASSETS_FILE_NAME)
                .bufferedReader()
                .use { it.readText() }
        termsOfUseTextView.text = termsOfUseText

        // setupButton
        val confirmTermsOfUseButton =
            findViewById<TextView>(R.id.confirm_terms_of_use_button)
        confirmTermsOfUseButton.text =
            confirmTermsOfUseButton.resources.getString(R.string.terms_of_use_button)
        confirmTermsOfUseButton.setOnClickListener {
            NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.TapTermsOfUseOK())
            // Sets RESULT_OK, although SplashActivity's result callbacks do not look at the result
            // code.
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so coming back from the background logs another show event.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowTermsOfUse())
    }

    /**
     * super normally finishes this screen first; in onboarding mode the onboarding navigation is
     * then told to abort.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isOnboarding) {
            NautilusOnboardingNavigation.abortOnboaring()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes before delegating, so Up always closes this screen whatever super returns.
        finish()
        return super.onSupportNavigateUp()
    }
}
