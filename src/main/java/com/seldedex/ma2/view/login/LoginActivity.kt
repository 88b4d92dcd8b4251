package com.seldedex.ma2.view.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.customview.widget.Openable
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.seldedex.ma2.R
import com.seldedex.ma2.databinding.ActivityLoginBinding

/**
 * ログイン画面のActivity. Its nav graph starts at LoginFragment and leads to the card-location and
 * birthday help pages and, through the membership agreement, to NewRegistrationFragment.
 */
class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding

    private lateinit var navController: NavController

    companion object {
        /** The extra LoginFragment reads to tell the first boot from a later card switch. */
        private const val EXTRA_IS_ON_FIRST_BOOT = "isOnFirstBoot"

        fun createIntent(context: Context): Intent =
            Intent(context, LoginActivity::class.java)

        /**
         * The onboarding step after the survey: no up button, and a successful login finishes the
         * activity so that onboarding goes on.
         */
        fun createOnFirstBootIntent(activity: Activity): Intent =
            Intent(activity, LoginActivity::class.java).putExtra(EXTRA_IS_ON_FIRST_BOOT, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val host = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = host.navController
    }

    override fun onSupportNavigateUp(): Boolean {
        // The login page itself has nothing to pop: the up button then leaves the screen.
        if (!NavigationUI.navigateUp(navController, null as Openable?)) {
            finish()
        }
        return true
    }
}
