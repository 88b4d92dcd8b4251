/*
 * Activity hosting the shop list: onCreate sets the layout and uses the interface's default
 * transactShopListFragment to place a new list fragment in shop_container. It also supplies
 * intents that open itself and the shop detail screen.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.shop.R

/**
 * 店舗一覧アクティビティクラス<br>
 * 店舗一覧のレイアウトリソースと紐づき、店舗一覧の情報を表示する。
 */
class NautilusShopListActivity : AppCompatActivity(), NautilusShopListActivityInterface {

    companion object : NautilusShopListActivityInterface.Builder {
        /**
         * JvmStatic lets Java callers call createIntent directly on the activity class.
         */
        @JvmStatic
        override fun createIntent(context: Context): Intent {
            return Intent(context, NautilusShopListActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_nautilus_shop_list)

        // Runs on every creation, including recreation, so the container always ends up holding a
        // fresh fragment instance.
        transactShopListFragment(containerId = R.id.shop_container)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes this screen and returns to whatever launched it.
        finish()
        return super.onSupportNavigateUp()
    }

    override fun createShopDetailActivityIntent(context: Context, shopId: Int): Intent =
        NautilusShopDetailActivity.createIntent(context, shopId)
}
