/*
 * Hosts the favorite coupon list screen. It inflates a layout, places the list fragment into its
 * container and builds intents that open a coupon's detail screen.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.coupon.R

/**
 * お気に入りクーポンリストのActivity実装
 */
class FavoriteCouponListActivity : AppCompatActivity(), FavoriteCouponListActivityInterface {

    /**
     * The companion object serves as the Builder, so callers can get this screen's intent without
     * an instance.
     */
    companion object : FavoriteCouponListActivityInterface.Builder {
        @JvmStatic
        override fun createIntent(context: Context): Intent =
            Intent(context, FavoriteCouponListActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_coupon_list)
        // The fragment is placed after setContentView, because the container view must already
        // exist.
        transactFavoriteCouponListFragment(R.id.container)
    }

    /**
     * Returns null when either couponId or couponType is null, so callers must handle a missing
     * intent.
     */
    override fun createCouponDetailActivityIntent(context: Context, coupon: CouponForView): Intent? {
        val couponId = coupon.couponId ?: return null
        val couponType = coupon.couponType ?: return null
        return CouponDetailActivity.createIntent(context, couponId, couponType)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation always closes this activity. The return value is whatever the superclass
        // reports.
        finish()
        return super.onSupportNavigateUp()
    }
}
