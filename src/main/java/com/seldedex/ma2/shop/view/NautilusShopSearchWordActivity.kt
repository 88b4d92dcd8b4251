/*
 * Screen that hosts the keyword search fragment; callers launch it with the Intent from
 * createIntent, and the fragment sets this activity's result and finishes it.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.R
import kotlin.jvm.JvmStatic

class NautilusShopSearchWordActivity : AppCompatActivity(), NautilusShopSearchWordActivityInterface {
    companion object : NautilusShopSearchWordActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent {
            return Intent(context, NautilusShopSearchWordActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_shop_search_word)
        // The word fragment replaces whatever is in shop_search_tag_container from this activity's
        // layout.
        this.transactShopSearchWordFragment(R.id.shop_search_tag_container)
    }
}
