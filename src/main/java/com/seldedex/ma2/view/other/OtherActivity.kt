/*
 * Hosts the navigation graph behind the other screens and routes Up into it. onCreate must run
 * first, because it sets the lateinit binding, navHostFragment and navController that both
 * overrides read.
 */
package com.seldedex.ma2.view.other

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.customview.widget.Openable
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.seldedex.ma2.R
import com.seldedex.ma2.databinding.ActivityOhterBinding

/**
 * その他画面のActivity
 */
class OtherActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOhterBinding

    private lateinit var navHostFragment: NavHostFragment

    private lateinit var navController: NavController

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, OtherActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOhterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the fragment under nav_host_fragment is absent or is not a
        // NavHostFragment.
        val host: NavHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navHostFragment = host
        navController = host.navController
    }


    override fun onSupportNavigateUp(): Boolean {
        // Casting null to Openable selects the overload with no drawer, so this asks the
        // controller to pop one destination and returns its result.
        return NavigationUI.navigateUp(navController, null as Openable?)
    }

    // ActionBarの戻るボタンを設定
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // On the otherFragment destination, any selected item closes the activity, not only Home.
        // super still runs afterwards in every case.
        when (navHostFragment.findNavController().currentDestination?.id) {
            R.id.otherFragment -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
