package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.shop.R

class NautilusShopDetailActivity : AppCompatActivity(), NautilusShopDetailActivityInterface {

    companion object : NautilusShopDetailActivityInterface.Builder {

        /**
         * 店舗詳細画面を開くIntentを生成する
         * @param shopId 店舗ID
         * @return 店舗詳細画面を開くIntent
         */
        @JvmStatic
        override fun createIntent(context: Context, shopId: Int): Intent =
            Intent(context, NautilusShopDetailActivity::class.java)
                .also { putShopId(it, shopId) }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nautilus_shop_detail)

        // Runs on first creation only; on recreation the fragment manager restores the fragment.
        // The replace swaps the fragment instead of stacking a second one. A missing shop id throws here.
        if (savedInstanceState == null) {
            transactShopDetailFragment(R.id.shop_detail_container)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishing first makes Up always close this screen, whatever parent activity is declared.
        finish()
        return super.onSupportNavigateUp()
    }

}
