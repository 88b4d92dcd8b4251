/*
 * Favorite shop list screen. In onCreate it inflates its layout and runs the interface's
 * setUpOnCreate, which pushes any last known location into the view model. It then places the list
 * fragment in its container. Every resume sends a favorite list view event. The companion acts as
 * the interface's Builder, so callers get the launch Intent from the class itself.
 * createShopDetailActivityIntent delegates to the detail activity's own Intent factory.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.shop.viewmodel.FavoriteShopListViewModel

import kotlin.jvm.JvmStatic

/**
 * お気に入り店舗一覧をリスト表示するActivity。
 */
class NautilusFavoriteShopActivity : AppCompatActivity(), NautilusFavoriteShopActivityInterface {
    override val viewModel: FavoriteShopListViewModel by viewModels()

    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent {
        return NautilusShopDetailActivity.createIntent(context, shopId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_favorite_shop)

        setUpOnCreate()
        transactFavoriteShopListFragment(R.id.shop_container)
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, not only the first, so returning from another screen counts again.
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowFavoriteStoreList())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

    companion object : NautilusFavoriteShopActivityInterface.Builder {
        /**
         * 本クラスを開くためのIntentを生成して返す。
         */
        @JvmStatic
        override fun createIntent(context: Context): Intent {
            return Intent(context, NautilusFavoriteShopActivity::class.java)
        }
    }
}
