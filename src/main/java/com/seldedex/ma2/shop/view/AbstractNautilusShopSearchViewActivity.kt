/*
 * Base activity that inflates its layout on creation and passes the container view ID to the
 * interface's transactShopSearchViewFragment, so the search fragment appears without fragment code
 * in subclasses.
 */
package com.seldedex.ma2.shop.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.core.location.NautilusLocationProvider
import com.seldedex.ma2.shop.R

/**
 * [NautilusShopSearchViewFragment]をFragment操作無しで実装するためのActivity。
 * @see NautilusShopSearchViewFragment
 */
abstract class AbstractNautilusShopSearchViewActivity : AppCompatActivity(), NautilusShopSearchViewActivityInterface,
    NautilusLocationProvider {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_shop_search_view)
        transactShopSearchViewFragment(R.id.shop_search_view_container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes the activity outright instead of navigating to a parent.
        finish()
        return super.onSupportNavigateUp()
    }
}
