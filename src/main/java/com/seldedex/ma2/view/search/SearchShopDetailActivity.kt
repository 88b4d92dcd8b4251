/*
 * Detail screen for one shop. The builder stores the shop id in the intent through the interface's
 * helper. On creation the activity inflates its layout and has the interface place the detail
 * fragment in the container. Navigating up sets a cancelled result and finishes the activity.
 */
package com.seldedex.ma2.view.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.R
import com.seldedex.ma2.shop.view.NautilusShopDetailActivityInterface

class SearchShopDetailActivity : AppCompatActivity(), NautilusShopDetailActivityInterface {

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_shop_detail)
        // The container id refers to a view in the layout set on the line above, so this call
        // comes after it.
        transactShopDetailFragment(R.id.shop_detail_container)
    }
    //endregion

    //region Builder
    companion object : NautilusShopDetailActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context, shopId: Int): Intent =
            Intent(context, SearchShopDetailActivity::class.java).also {
                putShopId(it, shopId)
            }
    }
    //endregion

    //region Callback
    override fun onSupportNavigateUp(): Boolean {
        setResult(Activity.RESULT_CANCELED)
        // Closes the screen so the cancelled result set above is delivered.
        finish()
        return super.onSupportNavigateUp()
    }
    //endregion
}
